// Stand-in for the PlayPhone MultiNet SDK (replaces its dashboard helper): not the vendor's code;
// it keeps the host activity and shows no dashboard.
package com.playphone.multinet;

import android.app.Activity;

public final class MNDirectUIHelper {

	private static Activity hostActivity;

	private MNDirectUIHelper() {
	}

	public static void setHostActivity(Activity activity) {
		hostActivity = activity;
	}

	public static void showDashboard() {
	}

	public static void hideDashboard() {
	}
}
