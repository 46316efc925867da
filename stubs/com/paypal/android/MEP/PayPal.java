// Stand-in for the PayPal MPL library (replaces its PayPal entry point): not the vendor's code;
// it keeps the settings and hands out a checkout Intent for the stand-in PayPalActivity.
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public final class PayPal {

	public static final int ENV_LIVE = 0;
	public static final int ENV_SANDBOX = 1;
	public static final int ENV_NONE = 2;

	private static PayPal instance;

	private final String appId;
	private final int server;
	private String language;
	private int feesPayer;
	private boolean shippingEnabled;
	private boolean dynamicAmountCalculationEnabled;

	private PayPal(String appId, int server) {
		this.appId = appId;
		this.server = server;
	}

	/** Null until initWithAppID has been called. */
	public static PayPal getInstance() {
		return instance;
	}

	public static PayPal initWithAppID(Context context, String appId, int server) {
		instance = new PayPal(appId, server);
		return instance;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setFeesPayer(int feesPayer) {
		this.feesPayer = feesPayer;
	}

	public void setShippingEnabled(boolean shippingEnabled) {
		this.shippingEnabled = shippingEnabled;
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
		this.dynamicAmountCalculationEnabled = enabled;
	}

	/**
	 * style and textType are ignored; PayPal's button is drawn by them.
	 */
	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}

	/** The delegate is kept for PayPalActivity, which reports the payment as cancelled. */
	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
		PayPalActivity.pendingDelegate = delegate;
		return new Intent(context, PayPalActivity.class);
	}
}
