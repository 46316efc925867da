// Stand-in for Google's in-app billing v2 sample (replaces its ResponseHandler): not Google's code;
// it keeps the one registered observer.
package com.garsario.pay.chargelib.googleIAB;

public final class ResponseHandler {

	private static PurchaseObserver observer;

	private ResponseHandler() {
	}

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static synchronized void unregister(PurchaseObserver purchaseObserver) {
		if (observer == purchaseObserver) {
			observer = null;
		}
	}
}
