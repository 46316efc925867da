package com.garsario.pay.chargelib;

/**
 * Return code encapsulation.
 */
public class ChargeResultCode {
	/**
	 * Extra key used by FAILURE and SUCCESS.
	 */
	public static final String TAG = "ChargeResult";
	/**
	 * Charging failed
	 */
	public static final int FAILURE = 5000;

	/**
	 * Charging success
	 */
	public static final int SUCCESS = 5001;
}
