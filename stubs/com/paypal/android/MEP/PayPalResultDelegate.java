// Stand-in for the PayPal MPL library (replaces its result callback interface): not the vendor's
// code; PayPalActivity calls it with the outcome of a checkout.
package com.paypal.android.MEP;

public interface PayPalResultDelegate {

	void onPaymentSucceeded(String payKey, String paymentStatus);

	void onPaymentFailed(String paymentStatus, String correlationId, String payKey, String errorId,
			String errorMessage);

	void onPaymentCanceled(String paymentStatus);
}
