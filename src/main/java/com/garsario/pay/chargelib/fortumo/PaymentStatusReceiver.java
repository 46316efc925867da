/*
 * Reacts to Fortumo billing broadcasts; only billing_status 2 acts, parsing the credit_amount
 * extra as an integer and passing it to Gift.giveGift. Any other status, including the default 0
 * when the extra is missing, does nothing.
 */
package com.garsario.pay.chargelib.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsario.framework.plugin.cz.Gift;

/**
 * 这个接口只在Fortumo充值渠道中需要用到
 */
public class PaymentStatusReceiver extends BroadcastReceiver {
	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;

		switch (intent.getIntExtra("billing_status", 0)) {
		case 0:
			// PENDING
			break;
		case 1:
			// CHARGED
			break;
		case 2:
			// BILLED
			String amountString = intent.getExtras().getString("credit_amount");
			Gift.giveGift(Integer.parseInt(amountString));
			break;
		case 3:
			// FAILED
			break;
		}
	}

}
