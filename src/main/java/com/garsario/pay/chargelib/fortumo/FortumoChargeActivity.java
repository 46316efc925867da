/*
 * Starts a Fortumo payment as soon as the activity is created, reading the service id, secret and
 * product name from the "cha.pro" asset properties. Each outcome callback and the back key go to
 * handleChargeResult. That method posts a pay status on a background thread, puts the amount and a
 * result code in the launching intent, returns it with result code 1 and finishes. hasPay records
 * whether the flow went past a plain cancel and changes the status reported for cancels.
 */
package com.garsario.pay.chargelib.fortumo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;
import com.garsario.pay.chargelib.net.PostPayStatusThread;
import com.garsario.pay.utils.DeviceUtil;

import java.io.InputStream;
import java.util.Properties;

public class FortumoChargeActivity extends PaymentActivity {

	/**
	 * The key string differs from the constant name, so readers must use this constant rather than
	 * a literal.
	 */
	public static final String EXTRA_GOODS_AMOUNT = "EXTRA_GOODS_COUNT";
	public static final int REQUEST_CODE_FORTUMO=1;
	private boolean hasPay = false;
	private String TAG="FortumoChargeActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fortumo.enablePaymentBroadcast(this,
				"com.your.domain.PAYMENT_BROADCAST_PERMISSION");
		PaymentRequestBuilder builder = new PaymentRequestBuilder();
		
		// If the properties cannot be read, the failure is only logged and makePayment still runs
		// with whatever the builder holds.
		try {
			InputStream is = getAssets().open("cha.pro");
			Properties properties = new Properties();
			properties.load(is);
			builder.setDisplayString("Thanks for your support!");
			builder.setService(properties.getProperty("FORTUM_SERVICE_ID"), properties.getProperty("FORTUM_IN_APP_SECRET"));
			builder.setProductName(properties.getProperty("FORTUM_APP_NAME"));
			
		} catch (Exception e) {
			Log.d(TAG, "failed to get fortum params");
			e.printStackTrace();
		}
		
		makePayment(builder.build());
	}

	@Override
	protected void onPaymentCanceled(PaymentResponse paymentResponse) {
		Toast.makeText(this, "Payment canceled by user", Toast.LENGTH_SHORT)
				.show();

		// Status 1 marks a cancel; hasPay stays untouched here, so a first cancel is reported as
		// status 3.
		handleChargeResult(1,5000,paymentResponse.getCreditAmount());
	}

	@Override
	protected void onPaymentFailed(PaymentResponse paymentResponse) {
		Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();

		// Failed and pending both report status 2 with code 5000; only success reports status 0
		// with code 5001.
		hasPay=true;
		handleChargeResult(2,5000,paymentResponse.getCreditAmount());
	}

	@Override
	protected void onPaymentPending(PaymentResponse paymentResponse) {
		Toast.makeText(this, "Payment Pending", Toast.LENGTH_SHORT).show();
		hasPay=true;
		handleChargeResult(2,5000,paymentResponse.getCreditAmount());
	}

	@Override
	protected void onPaymentSuccess(PaymentResponse paymentResponse) {
		Toast.makeText(this, "Payment received", Toast.LENGTH_SHORT).show();
		hasPay=true;
		handleChargeResult(0,5001,paymentResponse.getCreditAmount());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK ) {
			// The back key reports a cancel with amount "0" and finishes the activity, then still
			// passes the key to the superclass.
			handleChargeResult(1,5000,String.valueOf(0));
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleChargeResult(int payStatus,int chargeResultCode,String amount){
		
		// a cancel before any payment attempt is reported with status 3
		if (hasPay || payStatus != 1) {
			// For example, a cancel after a failed attempt (hasPay true) posts 1, a first cancel
			// posts 3, and statuses 0 and 2 are always posted as given; the second argument is 1
			// on both paths.
			new PostPayStatusThread(payStatus, 1,
					DeviceUtil.getIMEI(this)).start();
						
		}else {
			new PostPayStatusThread(3,
					1, DeviceUtil.getIMEI(this))
					.start();
		}
		Intent oldIntent=getIntent();
		// The same amount is stored under both keys, so callers reading either one get the same
		// value.
		oldIntent.putExtra(EXTRA_GOODS_AMOUNT,amount );
		oldIntent.putExtra("credit_amount",amount );
		oldIntent.putExtra("ChargeResult", ""+chargeResultCode);
		FortumoChargeActivity.this.setResult(1, oldIntent);
		FortumoChargeActivity.this.finish();
	}
}
