// Stand-in for the Tencent WebNet SDK (replaces WebNetInterface): not the vendor's code;
// no billing point can be billed (m_bSuccess false), and a send is answered with failure 1041.
package com.tencent.webnet;

import android.app.Activity;

public final class WebNetInterface {

	/** Event code given to SendSMSCB: the SMS was not sent. */
	public static final int SMS_SEND_FAILED = 1041;

	private static WebNetEvent event;
	private static Activity currentActivity;

	private WebNetInterface() {
	}

	public static void Init(Activity activity, WebNetEvent webNetEvent) {
		currentActivity = activity;
		event = webNetEvent;
	}

	public static void SetCurActivity(Activity activity) {
		currentActivity = activity;
	}

	/** Does nothing: there is no web page to open. */
	public static void StartWeb(Activity activity) {
	}

	public static void Destroy() {
		event = null;
		currentActivity = null;
	}

	public static PreSMSReturn PreSMSBillingPoint(int billingPoint) {
		return new PreSMSReturn(false, "");
	}

	/**
	 * Fails at once, sending no SMS; the value SendSMSCB returns is ignored.
	 */
	public static void SMSBillingPoint(int billingPoint, String mark) {
		WebNetEvent target = event;
		if (target != null) {
			target.SendSMSCB(SMS_SEND_FAILED, mark);
		}
	}
}
