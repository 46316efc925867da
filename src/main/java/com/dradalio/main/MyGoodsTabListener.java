/*
 * Switches the goods screen to the user's own goods on finger lift by setting myGoodsMode before
 * calling changeState(goods, 2). Every touch is consumed.
 */
package com.dradalio.main;

import android.view.MotionEvent;
import android.view.View;

/**
 * 底部的「我的物品」标签
 */
final class MyGoodsTabListener implements View.OnTouchListener {
	private TheAdVirtualGoods goods;

	MyGoodsTabListener(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			goods.myGoodsMode = true;
			TheAdVirtualGoods.changeState(goods, 2);
		}
		return true;
	}
}
