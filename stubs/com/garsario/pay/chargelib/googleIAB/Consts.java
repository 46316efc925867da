// Stand-in for Google's in-app billing v2 sample (replaces its Consts): not Google's code;
// the purchase states and response codes.
package com.garsario.pay.chargelib.googleIAB;

public final class Consts {

	private Consts() {
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
