package com.garsario.pay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.garsario.pay.JoyConstants;

public class Utils {

	/**
	 * True when the SIM is from mainland China (mobile country code 460).
	 */
	public static boolean inMainland(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		// Only the country-code prefix is checked. A null or empty operator gives false.
		return operator != null && operator.startsWith("460");
	}

	public static boolean IsNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a connected network counts, not one still connecting.
		return info != null && info.isConnected();
	}

	/**
	 * The folder the pay library keeps its files in, ending with "/": the Joy config folder on the
	 * SD card when there is one, else the app's files folder.
	 * @param subDir a folder inside it, or null
	 * @param internal true to use the app's files folder even with an SD card
	 */
	public static String getSaveDir(Context context, String subDir, boolean internal) {
		String dir;
		// internal wins over an SD card.
		if (JoyConstants.is_exists_sdCard && !internal) {
			dir = JoyConstants.CONFIG_DIR_PATH;
		} else {
			dir = context.getFilesDir().getPath() + "/";
		}
		if (subDir != null) {
			// subDir "cache" in the files folder gives ".../files/cache/".
			dir += subDir + "/";
		}
		return dir;
	}
}
