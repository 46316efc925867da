// Stand-in for the UC payment SDK (replaces its payment activity): not the vendor's code;
// when started it charges nothing, sets RESULT_CANCELED and finishes.
package com.uc.paymentsdk.payment;

import android.app.Activity;
import android.os.Bundle;

public class PaymentsActivity extends Activity {

	public static void init(Activity activity) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
