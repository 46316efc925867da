// Stand-in for Google's in-app billing v2 sample (replaces its BillingService): not Google's code;
// the billing service is never available, so requestPurchase answers false.
package com.garsario.pay.chargelib.googleIAB;

import android.content.Context;

public class BillingService {

	public static class RequestPurchase {
		public final String productId;
		public final String developerPayload;

		public RequestPurchase(String productId, String developerPayload) {
			this.productId = productId;
			this.developerPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/** False: the billing service is not available; no observer is told anything. */
	public boolean requestPurchase(String productId, String developerPayload) {
		return false;
	}
}
