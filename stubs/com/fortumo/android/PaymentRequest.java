// Stand-in for the Fortumo Android SDK (replaces its payment request): not the vendor's code;
// it holds the values set on PaymentRequestBuilder.
package com.fortumo.android;

public final class PaymentRequest {

	private final String displayString;
	private final String serviceId;
	private final String inAppSecret;
	private final String productName;

	PaymentRequest(String displayString, String serviceId, String inAppSecret, String productName) {
		this.displayString = displayString;
		this.serviceId = serviceId;
		this.inAppSecret = inAppSecret;
		this.productName = productName;
	}

	public String getDisplayString() {
		return displayString;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getInAppSecret() {
		return inAppSecret;
	}

	public String getProductName() {
		return productName;
	}
}
