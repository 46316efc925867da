// Stand-in for the PlayPhone MultiNet SDK (replaces its session): not the vendor's code;
// a guest user (id 1, "Guest") is always signed in.
package com.playphone.multinet.core;

import com.playphone.multinet.MNUserInfo;

public class MNSession {

	private final MNUserInfo guest = new MNUserInfo(1, "Guest");

	public MNUserInfo getMyUserInfo() {
		return guest;
	}
}
