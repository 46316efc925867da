/*
 * Runs on the service's background looper and, for an SMS_RECEIVED intent, rebuilds SmsMessage
 * objects from the "pdus" extra and passes each one to the launcher's host callback. Each message
 * then ends by reporting its start id back to SmsReceiverService.
 */
package com.garsario.framework.plugin.gcf.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;

import com.garsario.framework.core.MidletLauncher;

final class SmsHandler extends Handler {
	private SmsReceiverService service;

	public SmsHandler(SmsReceiverService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message) {
		Log.v("SMSRecv", "SMSReceiverService: handleMessage()");
		int startId = message.arg1;
		// A null payload becomes an empty Intent, so the action is null and nothing is parsed, but
		// the start id is still finished below.
		Intent intent = message.obj == null ? new Intent() : (Intent) message.obj;
		String action = intent.getAction();
		intent.getType();
		if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
			Log.v("SMSRecv", "SMSReceiver: Intercept SMS");
			Bundle extras = intent.getExtras();
			HostCallback callback = MidletLauncher.getInstance().getHostCallback();
			Object[] rawPdus = null;
			// With no extras or no host callback, no PDUs are read.
			if (extras != null && callback != null) {
				rawPdus = (Object[]) intent.getSerializableExtra("pdus");
				SmsMessage[] smsMessages;
				if (rawPdus == null)
					smsMessages = null;
				else if (rawPdus.length == 0) {
					smsMessages = null;
				} else {
					// Each PDU is one raw byte array. Two PDUs give two SmsMessage objects,
					// delivered in order.
					byte[][] pduBytes = new byte[rawPdus.length][];
					for (int i = 0; i < rawPdus.length; i++) {
						pduBytes[i] = (byte[]) rawPdus[i];
					}
					int count = pduBytes.length;
					smsMessages = new SmsMessage[count];
					for (int j = 0; j < count; j++) {
						smsMessages[j] = SmsMessage
								.createFromPdu(pduBytes[j]);
					}
				}
				if (smsMessages != null) {
					int i = smsMessages.length;
					for (int j = 0; j < i; j++) {
						callback.onSmsReceived(smsMessages[j]);
					}
				}
			}
		}
		// Runs for every message, whatever its action, so each start is matched by one finish.
		SmsReceiverService.finishStartingService(this.service, startId);
	}
}
