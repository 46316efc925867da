// Stand-in for the Fortumo Android SDK (replaces its payment response): not the vendor's code;
// it answers the billing status and the credit amount as a String.
package com.fortumo.android;

public final class PaymentResponse {

	/** Billing status codes, the same numbers as the "billing_status" broadcast extra. */
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_CHARGED = 1;
	public static final int STATUS_BILLED = 2;
	public static final int STATUS_FAILED = 3;

	private final int billingStatus;
	private final String creditAmount;

	PaymentResponse(int billingStatus, String creditAmount) {
		this.billingStatus = billingStatus;
		this.creditAmount = creditAmount;
	}

	public int getBillingStatus() {
		return billingStatus;
	}

	public String getCreditAmount() {
		return creditAmount;
	}
}
