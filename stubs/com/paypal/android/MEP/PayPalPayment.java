// Stand-in for the PayPal MPL library (replaces its payment description): not the vendor's code;
// it holds the values the app sets.
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {

	private String currencyType;
	private String recipient;
	private BigDecimal subtotal;
	private int paymentType;
	private PayPalInvoiceData invoiceData;
	private String merchantName;
	private String customId;
	private String ipnUrl;
	private String memo;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public BigDecimal getSubtotal() {
		return subtotal;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setInvoiceData(PayPalInvoiceData invoiceData) {
		this.invoiceData = invoiceData;
	}

	public PayPalInvoiceData getInvoiceData() {
		return invoiceData;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setCustomID(String customId) {
		this.customId = customId;
	}

	public String getCustomID() {
		return customId;
	}

	public void setIpnUrl(String ipnUrl) {
		this.ipnUrl = ipnUrl;
	}

	public String getIpnUrl() {
		return ipnUrl;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMemo() {
		return memo;
	}
}
