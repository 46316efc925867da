/*
 * Shows a short toast with the given message using the goods screen's context, so it must run on a
 * thread with a looper.
 */
package com.dradalio.main;

import android.widget.Toast;

/**
 * 在界面线程显示提示
 */
final class HintToastRunnable implements Runnable {
	private TheAdVirtualGoods goods;
	private final String message;

	HintToastRunnable(TheAdVirtualGoods goods, String message) {
		this.goods = goods;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(goods.context, message, Toast.LENGTH_SHORT).show();
	}
}
