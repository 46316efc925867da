/*
 * Sends an order string to the Alipay service bound for WebActivity and logs the result. Nothing
 * happens while the service is unbound, and errors are only printed.
 */
package com.dradalio.main;

import android.util.Log;

/**
 * 通过支付宝服务支付订单（WebActivity）
 */
final class AlixPayTask implements Runnable {
	private final PageWebViewClient client;
	private final String info;

	AlixPayTask(PageWebViewClient client, String info) {
		this.client = client;
		this.info = info;
	}

	@Override
	public void run() {
		try {
			if (client.activity.mIAlixPay != null)
				Log.i("JuZiAD", "alipay: " + client.activity.mIAlixPay.Pay(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
