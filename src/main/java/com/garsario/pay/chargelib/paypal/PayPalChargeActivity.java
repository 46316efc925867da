/*
 * Activity that holds a requesting Activity reference and builds a PayPal checkout button for it;
 * its onCreate only calls the superclass.
 */
package com.garsario.pay.chargelib.paypal;

import android.app.Activity;
import android.os.Bundle;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;

public class PayPalChargeActivity extends Activity {

	private Activity mRequestActivity; 
	
	public void setRequestActivity(Activity requestActivity) {
		this.mRequestActivity = requestActivity;
	}
	
	
	public Activity getRequestActivity() {
		return this.mRequestActivity;
	}

	
	public com.paypal.android.MEP.CheckoutButton get_Paypal_Button() {
		CheckoutButton btn_check;
		// Needs PayPal to be initialized (see PayPalCharge.initLibrary) and setRequestActivity to
		// be called first. The two int arguments go to the library unchanged.
		btn_check=PayPal.getInstance().getCheckoutButton(mRequestActivity,2,0);
		return btn_check;
	}
	
	
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
