package com.garsario.framework.plugin.cz;

import android.app.Activity;

import com.garsario.pay.chargelib.ChargeControl;

/**
 * The game's charge module, bound to the host activity: it sets up the charge library for it and
 * keeps the item being bought and the last charge result.
 */
public class LTCharge {
	/**
	 * While null, getInstance skips setting up the charge library.
	 */
	public static Activity hostActivity;

	private static LTCharge instance;

	private int price;
	private String priceText;
	private int resultCode;

	public static LTCharge getInstance() {
		if (instance == null) {
			instance = new LTCharge();
		}
		if (hostActivity != null) {
			// Done on every call once a host activity is known, not only the first.
			ChargeControl.getInstance(hostActivity);
		}
		return instance;
	}

	public void setPrice(int price, String text) {
		this.price = price;
		this.priceText = text;
	}

	public int getPrice() {
		return price;
	}

	public String getPriceText() {
		return priceText;
	}

	public void setResultCode(int code) {
		resultCode = code;
	}

	public int getResultCode() {
		return resultCode;
	}
}
