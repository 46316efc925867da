// Stand-in for the Fortumo Android SDK (replaces its setup entry point): not the vendor's code;
// it only records the broadcast permission and sends nothing.
package com.fortumo.android;

import android.content.Context;

public final class Fortumo {

	private static String broadcastPermission;

	private Fortumo() {
	}

	public static void enablePaymentBroadcast(Context context, String permission) {
		broadcastPermission = permission;
	}
}
