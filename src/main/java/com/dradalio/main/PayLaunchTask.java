/*
 * Sends an order string to the Alipay service bound by WebLayout and logs the result. Nothing
 * happens while the service is unbound, and errors are only printed.
 */
package com.dradalio.main;

import android.content.Context;
import android.util.Log;

/**
 * 通过支付宝服务支付订单（WebLayout）
 */
final class PayLaunchTask implements Runnable {
	private final WebPageClient client;
	private final String info;
	private final Context context;

	PayLaunchTask(WebPageClient client, String info, Context context) {
		this.client = client;
		this.info = info;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			if (client.layout.mIAlixPay != null)
				Log.i("JuZiAD", "alipay: " + client.layout.mIAlixPay.Pay(info));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
