// Stand-in for the China Telecom game SMS SDK (replaces SMS): not the vendor's code;
// checkFee sends nothing and answers unpaid: false, and smsFail on the listener.
package cn.game189.sms;

import android.app.Activity;

public final class SMS {

	/** Error code given to smsFail: no SMS was sent. */
	public static final int NOT_SENT = -1;

	private SMS() {
	}

	/** Returns whether the fee was already paid: never. */
	public static boolean checkFee(String feeName, Activity activity, SMSListener listener,
			String feeCode, String description, String successTip) {
		listener.smsFail(feeName, NOT_SENT);
		return false;
	}
}
