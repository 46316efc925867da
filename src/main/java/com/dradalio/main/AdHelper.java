/*
 * Gathers device and network details once per instance and offers static storage and connectivity
 * checks. The constructor reads identifiers from the telephony service and maps the active network
 * to an index in NET_NAMES. HttpClient later reads that index to choose a proxy.
 */
package com.dradalio.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * 设备信息：随每个请求上报，并决定联网方式
 */
final class AdHelper {
	/** 网络类型的名称，下标即 networkType：2 = cmwap（代理 10.0.0.172），8 = ctwap（代理 10.0.0.200） */
	private static final String[] NET_NAMES = { "", "wifi", "cmwap", "cmnet", "uniwap", "uninet", "3gwap", "3gnet", "ctwap", "ctnet" };

	/**
	 * These fields keep the text "null" when the telephony lookup throws, and String.valueOf also
	 * turns a null result into "null".
	 */
	String imei = "null";
	String imsi = "null";
	String sdk = Build.VERSION.SDK;
	String release = Build.VERSION.RELEASE;
	String brand = Build.BRAND;
	String model = Build.MODEL;
	String strOpt = "null";
	String netType = "";
	int networkType = 0;

	AdHelper(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = String.valueOf(tm.getDeviceId());
			imsi = String.valueOf(tm.getSubscriberId());
			strOpt = String.valueOf(tm.getNetworkOperator());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (info != null) {
				// Wi-Fi maps to "wifi", and other network types use their lower-cased extra info,
				// so an APN of "CMWAP" gives index 2. A name not in the table leaves networkType
				// at 0 and netType empty.
				String name = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : String.valueOf(info.getExtraInfo()).toLowerCase();
				// The loop starts at 1, so the empty name at index 0 is never matched.
				for (int i = 1; i < NET_NAMES.length; i++) {
					if (NET_NAMES[i].equals(name)) {
						networkType = i;
						netType = name;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** SD卡的路径；没有SD卡时返回 "null" */
	static String getStoragePath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "null";
	}

	/** 是否有可用的网络连接 */
	static boolean isAvailable(Context context) {
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// A network that is active but not yet connected counts as unavailable, and so does
			// any exception.
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
