package com.garsafen.mobile.android;

import app.payment.PaymentRequest;

/**
 * Gives the payment activity its transaction and the URL that prepares it.
 */
public interface IntentHandler {

	PaymentRequest getTransaction();

	/**
	 * The URL that prepares the transaction returned by getTransaction.
	 */
	String getUrl();
}
