/*
 * Switches the goods screen to the full list when the finger lifts; every touch is consumed.
 */
package com.dradalio.main;

import android.view.MotionEvent;
import android.view.View;

/**
 * 底部的「所有物品」标签
 */
final class AllGoodsTabListener implements View.OnTouchListener {
	private TheAdVirtualGoods goods;

	AllGoodsTabListener(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mode flag is set before changeState(goods, 2), so that call already sees the new
		// mode.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			goods.myGoodsMode = false;
			TheAdVirtualGoods.changeState(goods, 2);
		}
		return true;
	}
}
