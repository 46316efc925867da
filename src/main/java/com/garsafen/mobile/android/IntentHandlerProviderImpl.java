package com.garsafen.mobile.android;

import android.content.Intent;

import app.payment.EnvConfig;
import app.payment.PaymentRequest;

/**
 * Loaded by its class name: builds the transaction from the launching Intent's extras and
 * prepares it at the configured URL.
 */
public final class IntentHandlerProviderImpl implements IntentHandlerProvider, IntentHandler {

	/**
	 * Every extra key is this prefix plus a field name, as in EXTRA + "row-ref".
	 */
	private static final String EXTRA = "com.garsafen.mobile.android.";

	/**
	 * Null until the first getHandler call. Replaced on every later one.
	 */
	private PaymentRequest transaction;

	public IntentHandlerProviderImpl() {
	}

	@Override
	public IntentHandler getHandler(final Intent intent) {
		// One object is both provider and handler, so each call replaces the transaction that any
		// earlier returned handler reports.
		transaction = new IntentPaymentRequest(intent);
		return this;
	}

	@Override
	public PaymentRequest getTransaction() {
		return transaction;
	}

	@Override
	public String getUrl() {
		// Read from EnvConfig on every call. Not held here.
		return EnvConfig.getInstance().getPrepareUrl();
	}

	/**
	 * The payment request with the product's details from the Intent as well.
	 */
	static final class IntentPaymentRequest extends PaymentRequest {

		private static final long serialVersionUID = 1L;

		IntentPaymentRequest(final Intent intent) {
			super(intent);
			// getStringExtra returns null for a missing extra, so absent fields reach these
			// setters as null.
			setPriceIncSalesTax(intent.getStringExtra(EXTRA + "price-inc-salestax"));
			setProductDescription(intent.getStringExtra(EXTRA + "product-description"));
			setRowRef(intent.getStringExtra(EXTRA + "row-ref"));
			setSubMerchantId(intent.getStringExtra(EXTRA + "sub-merchant-id"));
			setSubMerchantName(intent.getStringExtra(EXTRA + "sub-merchant-name"));
			setShortText(intent.getStringExtra(EXTRA + "short-text"));
		}
	}
}
