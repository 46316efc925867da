/*
 * Reports the outcome of a payment to a fixed server URL as a form POST carrying the status,
 * device IMEI, payment channel and a testing flag, and returns the raw response text. The TYPE_
 * constants name the channel, and the PAY_ constants plus SEE_PAY_PAL_CANCEL name the outcome;
 * callers pass both as plain ints.
 */
package com.garsario.pay.chargelib.net;

import android.util.Log;

import com.garsario.pay.utils.HttpClientUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayStatusNet {
	private static final String TAG = "PayStatusNet";
	
	/**
	 * Fortumo支付
	 */
	public static final int TYPE_FORTUMO = 1;
	/**
	 * 短信支付
	 */
	public static final int TYPE_LT_SMS = 2;
	/**
	 * PayPal
	 */
	public static final int TYPE_PAY_PAL = 0;
	
	/**
	 * Google IAB
	 */
	public static final int TYPE_GOOGLE_IAB = 3;
	
	
	/**
	 * 支付成功
	 */
	public static final int PAY_SUCCESS = 0;
	/**
	 * ResultDelegate sends this instead of PAY_CANCEL when a cancel arrives before any success or
	 * failure callback on the same delegate.
	 */
	public static final int SEE_PAY_PAL_CANCEL = 3;

	/**
	 * 支付取消
	 */
	public static final int PAY_CANCEL = 1;
	/**
	 * 支付失败
	 */
	public static final int PAY_FAILURE = 2;
	
	/**
	 * This flag is sent to the server with every report, and it also turns on debug logging of the
	 * response.
	 */
	private static final boolean IS_TESTING = true;
	
	/**
	 * This call blocks on the network, and PostPayStatusThread runs it on its own thread. It
	 * returns null if the request throws.
	 */
	public String postPayStatusToServer(int payStatus, String IMEI,int payType){
		String url = "http://data.paybox.example/androidplus/?c=coin&a=consume2";
		
		String respStr = null;
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("payStatus", String.valueOf(payStatus)));
		params.add(new BasicNameValuePair("IMEI", IMEI));
		params.add(new BasicNameValuePair("payType", String.valueOf(payType)));
		params.add(new BasicNameValuePair("isTesting", String.valueOf(IS_TESTING)));
		
		try {
			respStr = HttpClientUtil.postString(url, params);
			if(IS_TESTING){
				Log.d(TAG, "respStr:" + respStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return respStr;
	}
}
