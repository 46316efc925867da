// Stand-in for the Fortumo Android SDK (replaces its payment activity): not the vendor's code;
// makePayment answers unpaid (onPaymentFailed, credit amount "0") unless a test set a payment.
package com.fortumo.android;

import android.app.Activity;

public class PaymentActivity extends Activity {

	private static String testCreditAmount;

	private PaymentRequest request;

	/**
	 * Test-only: with a credit amount, makePayment calls report onPaymentSuccess with
	 * it; null (the default) makes them report onPaymentFailed with "0". No app code calls this.
	 */
	public static void setTestPayment(String creditAmount) {
		testCreditAmount = creditAmount;
	}

	/**
	 * Answers at once, on this thread; Fortumo's makePayment opens its payment screen first.
	 */
	public void makePayment(PaymentRequest request) {
		this.request = request;
		String amount = testCreditAmount;
		if (amount == null) {
			onPaymentFailed(new PaymentResponse(PaymentResponse.STATUS_FAILED, "0"));
		} else {
			onPaymentSuccess(new PaymentResponse(PaymentResponse.STATUS_BILLED, amount));
		}
	}

	/** The request of the last makePayment, or null. */
	public PaymentRequest getPaymentRequest() {
		return request;
	}

	protected void onPaymentCanceled(PaymentResponse response) {
	}

	protected void onPaymentFailed(PaymentResponse response) {
	}

	protected void onPaymentPending(PaymentResponse response) {
	}

	protected void onPaymentSuccess(PaymentResponse response) {
	}
}
