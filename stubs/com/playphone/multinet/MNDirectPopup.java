// Stand-in for the PlayPhone MultiNet SDK (replaces its notification pop-ups): not the vendor's
// code; it shows none.
package com.playphone.multinet;

public final class MNDirectPopup {

	private MNDirectPopup() {
	}

	public static void init(int popupKinds) {
	}
}
