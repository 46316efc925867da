package com.garsario.pay.chargelib.ltsms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsario.pay.chargelib.ChargeResultCode;
import com.garsario.pay.chargelib.net.PayStatusNet;
import com.garsario.pay.chargelib.net.PostPayStatusThread;
import com.garsario.pay.utils.DeviceUtil;

/**
 * The LT SMS charge channel. No SMS charge point is configured for this build (initLTSMSCharge
 * sets none), so the charge is reported as failed, to the charge server and to the caller.
 */
public class LTSMSChargeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The report runs on its own thread. finish doesn't wait for it.
		new PostPayStatusThread(PayStatusNet.PAY_FAILURE, PayStatusNet.TYPE_LT_SMS,
				DeviceUtil.getIMEI(this)).start();
		// The launching Intent is reused as the result, so its extras go back too.
		Intent result = getIntent();
		result.putExtra("credit_amount", "0");
		result.putExtra(ChargeResultCode.TAG, "" + ChargeResultCode.FAILURE);
		// Result code 1. The outcome and the zero credit travel as string extras.
		setResult(1, result);
		finish();
	}
}
