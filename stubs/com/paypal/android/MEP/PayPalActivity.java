// Stand-in for the PayPal MPL library (replaces its checkout activity): not the vendor's code;
// it answers every checkout as cancelled and finishes with RESULT_CANCELED.
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {

	/** Set by PayPal.checkout; taken (and cleared) when this activity starts. */
	static PayPalResultDelegate pendingDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalResultDelegate delegate = pendingDelegate;
		pendingDelegate = null;
		if (delegate != null) {
			delegate.onPaymentCanceled("CANCELED");
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
