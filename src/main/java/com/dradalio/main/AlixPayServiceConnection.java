/*
 * Tracks the Alipay service binding for WebLayout. It stores the service interface in the layout
 * while bound and clears it on disconnect.
 */
package com.dradalio.main;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.alipay.android.app.IAlixPay;

/**
 * 与支付宝服务的连接（WebLayout）
 */
final class AlixPayServiceConnection implements ServiceConnection {
	private final WebLayout layout;

	AlixPayServiceConnection(WebLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		IInterface pay = service.queryLocalInterface(IAlixPay.class.getName());
		// A binder from another process has no local interface, so the field stays null and
		// PayLaunchTask skips the payment.
		layout.mIAlixPay = pay instanceof IAlixPay ? (IAlixPay) pay : null;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		layout.mIAlixPay = null;
	}
}
