/*
 * Mutable bean holding the values PayPalCharge copies into a PayPalPayment: currency, total price,
 * memo, merchant name, custom ID and invoice data. It also provides shared constants for the
 * recipient and IPN URL. Fields start at the DEFAULT_ values. setAppID and setCustomID ignore
 * null, so those two fields are never null; the other setters accept null.
 */
package com.garsario.pay.chargelib.params;

import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;

import java.util.List;

public class PayPalParams{

	
	// Default values

	public static final String DEFAULT_APP_ID = "YOUR_APP_ID";
	public static final String DEFAULT_CUSTOM_ID = "YOUR_CUSTOM_ID";
	public static final String DEFAULT_MEMO = "Thanks for support";
	
	public static final String HOME_URL = "http://www.examplecorp.example/";
	// Constants used for adaptive payments
	public static final String RECIPIENT = "dev@examplecorp.example";
	public static final String DEFAULT_CURRENCY_TYPE = "USD";

	public static final String COMPANY = "examplecorp";
	
	
	private String appID = DEFAULT_APP_ID;


	private String customID = DEFAULT_CUSTOM_ID;
	
	
	
	/**
	 * PayPalCharge converts this float to a BigDecimal through its decimal string; 0 until set.
	 */
	private float totalPrice = 0.0f;
	
	
	private String memo = DEFAULT_MEMO; 
	
	/**
	 * Null unless set; it is passed unchanged as the payment's merchant name.
	 */
	private String merchantName =null;
	
	private String currencyType = DEFAULT_CURRENCY_TYPE;

	// 支付需要的参数
	private List<PayPalInvoiceItem> payPalInvoiceItem = null;
	
	/**
	 * Invoice data handed to the payment by PayPalCharge; null unless setInvoice is called.
	 */
	private PayPalInvoiceData invoice =null;

	public String getAppID() {
		return appID;
	}

	/**
	 * A null argument is ignored and the previous value is kept; initially that is the default.
	 */
	public void setAppID(String appID) {
		if(appID != null){
			this.appID = appID;
		}
		
	}

	public String getCustomID() {
		return customID;
	}

	public void setCustomID(String customID) {
		if(customID != null){
			this.customID = customID;
		}
		
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public PayPalInvoiceData getInvoice() {
		return invoice;
	}

	public void setInvoice(PayPalInvoiceData invoice) {
		this.invoice = invoice;
	}
	
	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}
}
