package com.garsario.framework.plugin.gcf.util;

import android.telephony.SmsMessage;

/**
 * Implemented by the activity that hosts the MIDlet; the GCF plug-in hands it what arrives for the
 * MIDlet.
 */
public interface HostCallback {
	/**
	 * Receives each SMS the plug-in passes on for the MIDlet.
	 */
	void onSmsReceived(SmsMessage message);
}
