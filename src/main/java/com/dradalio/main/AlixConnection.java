/*
 * Tracks the Alipay service binding for WebActivity. It stores the service interface in the
 * activity while bound and clears it on disconnect.
 */
package com.dradalio.main;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.alipay.android.app.IAlixPay;

/**
 * 与支付宝服务的连接（WebActivity）
 */
final class AlixConnection implements ServiceConnection {
	private final WebActivity activity;

	AlixConnection(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		IInterface pay = service.queryLocalInterface(IAlixPay.class.getName());
		// A binder from another process has no local interface, so the field stays null and
		// AlixPayTask skips the payment.
		activity.mIAlixPay = pay instanceof IAlixPay ? (IAlixPay) pay : null;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.mIAlixPay = null;
	}
}
