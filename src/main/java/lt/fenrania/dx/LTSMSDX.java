/*
 * Starts a carrier fee check through SMS.checkFee and records the asynchronous outcome in the
 * static sendState, which callers poll with getIsSUC: -1 pending, 1 paid, 0 failed or cancelled.
 */
package lt.fenrania.dx;

import cn.game189.sms.SMS;
import cn.game189.sms.SMSListener;

import com.garsario.framework.plugin.cz.LTCharge;

public class LTSMSDX {

	public static int sendState = -1;
    

	/**
	 * Unlike the five-argument overload, this one can give each charge a distinct fee name.
	 */
	public static void sendMessage(String name, String message, String des,
								   String tip, LTCharge ltCG, boolean canRepeat) {

		// Cleared to -1 before the request so that an earlier result is not mistaken for this one.
		sendState = -1;
		if (ltCG == null)
			ltCG = LTCharge.getInstance();

		// Appending the current time in milliseconds gives a new fee name on each call; for
		// example, "gold" becomes "gold12345" when the clock reads 12345.
		if (canRepeat) {
            name += System.currentTimeMillis();
       }

		SMS.checkFee(name, LTCharge.hostActivity, new SMSListener() {
			@Override
			public void smsOK(String feeName) {
				sendState = 1;
			}

			@Override
			public void smsFail(String feeName, int errorCode) {
				sendState = 0;
			}

			@Override
			public void smsCancel(String feeName, int errorCode) {
				sendState = 0;
			}
		}, message, des, tip);
	}

	public static void sendMessage(String name, String message, String des,
			String tip, LTCharge ltCG) {

		sendState = -1;
		if (ltCG == null)
			ltCG = LTCharge.getInstance();

		SMS.checkFee(name, LTCharge.hostActivity, new SMSListener() {
			@Override
			public void smsOK(String feeName) {
				sendState = 1;
			}

			@Override
			public void smsFail(String feeName, int errorCode) {
				sendState = 0;
			}

			@Override
			public void smsCancel(String feeName, int errorCode) {
				sendState = 0;
			}
		}, message, des, tip);
	}

	public static int getIsSUC() {

		return sendState;
	}

}
