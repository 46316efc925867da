package com.garsario.pay.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil {

	/**
	 * The phone's IMEI, or "" when the device gives none.
	 */
	public static String getIMEI(Context context) {
		// Any exception here, a missing permission included, also gives "".
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
}
