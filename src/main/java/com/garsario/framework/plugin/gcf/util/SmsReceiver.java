package com.garsario.framework.plugin.gcf.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each incoming SMS (SMS_RECEIVED) to SmsReceiverService, with the broadcast's result code.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast Intent itself is redirected, so the service receives the SMS extras with
		// it.
		intent.setClass(context, SmsReceiverService.class);
		// Read here, since a broadcast's result code is only available during onReceive.
		intent.putExtra("result", getResultCode());
		SmsReceiverService.beginStartingService(context, intent);
	}
}
