/*
 * Gives the detail screen's earn button a pressed look and opens the wallet page when the finger
 * lifts. The list screen's button also uses openWallet.
 */
package com.dradalio.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 详情界面的「赢取」按钮：打开钱包页
 */
final class DetailEarnButtonListener implements View.OnTouchListener {
	private TheAdVirtualGoods goods;

	DetailEarnButtonListener(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pressing flips the gradient so the darker end is on top; lifting restores it before
			// the wallet opens.
			v.setBackgroundDrawable(DrawableFactory.createDrawable(0xfffa8f4b, 0x30, 0x40, 1, Theme.buttonBorderColor, true, goods.cornerRadiiInner));
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundDrawable(DrawableFactory.createDrawable(Theme.buttonColor, 0x30, 0x40, 1, Theme.buttonBorderColor, false, goods.cornerRadiiInner));
			openWallet(goods);
			break;
		}
		return true;
	}

	static void openWallet(TheAdVirtualGoods goods) {
		// The wallet page opens in WebActivity, with walletUrl passed as responseURL.
		Intent intent = new Intent();
		intent.setClass(goods.context, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("responseURL", goods.walletUrl);
		intent.putExtras(bundle);
		goods.context.startActivity(intent);
	}
}
