// Stand-in for the PlayPhone MultiNet SDK (replaces its user record): not the vendor's code;
// a user id and name, with no avatar.
package com.playphone.multinet;

public class MNUserInfo {

	public long userId;
	public String userName;

	public MNUserInfo(long userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	/** No avatar: null. */
	public String getAvatarUrl() {
		return null;
	}
}
