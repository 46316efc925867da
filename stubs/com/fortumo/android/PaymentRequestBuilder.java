// Stand-in for the Fortumo Android SDK (replaces its request builder): not the vendor's code;
// it collects the request values and builds a PaymentRequest.
package com.fortumo.android;

public class PaymentRequestBuilder {

	private String displayString;
	private String serviceId;
	private String inAppSecret;
	private String productName;

	public PaymentRequestBuilder setDisplayString(String displayString) {
		this.displayString = displayString;
		return this;
	}

	public PaymentRequestBuilder setService(String serviceId, String inAppSecret) {
		this.serviceId = serviceId;
		this.inAppSecret = inAppSecret;
		return this;
	}

	public PaymentRequestBuilder setProductName(String productName) {
		this.productName = productName;
		return this;
	}

	public PaymentRequest build() {
		return new PaymentRequest(displayString, serviceId, inAppSecret, productName);
	}
}
