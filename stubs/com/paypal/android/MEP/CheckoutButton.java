// Stand-in for the PayPal MPL library (replaces its checkout button): not the vendor's code;
// a plain clickable view.
package com.paypal.android.MEP;

import android.content.Context;
import android.view.View;

public class CheckoutButton extends View {

	public CheckoutButton(Context context) {
		super(context);
		setClickable(true);
		setFocusable(true);
	}
}
