// Stand-in for the PayPal MPL library (replaces its invoice): not the vendor's code;
// a list of invoice items.
package com.paypal.android.MEP;

import java.util.ArrayList;
import java.util.List;

public class PayPalInvoiceData {

	private final List<PayPalInvoiceItem> items = new ArrayList<>();

	public void add(PayPalInvoiceItem item) {
		items.add(item);
	}

	public List<PayPalInvoiceItem> getInvoiceItems() {
		return items;
	}
}
