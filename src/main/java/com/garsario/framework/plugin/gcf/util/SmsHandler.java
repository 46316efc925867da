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
		Intent intent = message.obj == null ? new Intent() : (Intent) message.obj;
		String action = intent.getAction();
		intent.getType();
		if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
			Log.v("SMSRecv", "SMSReceiver: Intercept SMS");
			Bundle extras = intent.getExtras();
			HostCallback callback = MidletLauncher.getInstance().getHostCallback();
			Object[] objArr = null;
			if (extras != null && callback != null) {
				objArr = (Object[]) intent.getSerializableExtra("pdus");
				SmsMessage[] smsMessages;
				if (objArr == null)
					smsMessages = null;
				else if (objArr.length == 0) {
					smsMessages = null;
				} else {
					byte[][] arrayOfByte1 = new byte[objArr.length][];
					for (int i = 0; i < objArr.length; i++) {
						arrayOfByte1[i] = (byte[]) objArr[i];
					}
					int count = arrayOfByte1.length;
					smsMessages = new SmsMessage[count];
					for (int j = 0; j < count; j++) {
						smsMessages[j] = SmsMessage
								.createFromPdu(arrayOfByte1[j]);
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
		SmsReceiverService.finishStartingService(this.service, startId);
	}
}
