// Stand-in for the PlayPhone MultiNet SDK (replaces its floating dashboard button): not the
// vendor's code; it draws nothing.
package com.playphone.multinet;

public final class MNDirectButton {

	private MNDirectButton() {
	}

	public static void initWithLocation(int location) {
	}

	public static void show() {
	}

	public static void hide() {
	}
}
