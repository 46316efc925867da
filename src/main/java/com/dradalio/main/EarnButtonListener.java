/*
 * Gives the list screen's earn button a pressed look by reversing its gradient while held, and
 * opens the wallet page on release. Every touch is consumed.
 */
package com.dradalio.main;

import android.view.MotionEvent;
import android.view.View;

/**
 * 列表界面的「赢取」按钮：打开钱包页
 */
final class EarnButtonListener implements View.OnTouchListener {
	private TheAdVirtualGoods goods;

	EarnButtonListener(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The colors here are fixed values, not taken from Theme.
			v.setBackgroundDrawable(DrawableFactory.createDrawable(-805041, 53, 53, 1.0F, -803742, true, goods.cornerRadiiTop));
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundDrawable(DrawableFactory.createDrawable(-805041, 53, 53, 1.0F, -803742, false, goods.cornerRadiiTop));
			DetailEarnButtonListener.openWallet(goods);
			break;
		}
		return true;
	}
}
