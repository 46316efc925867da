// Stand-in for the PlayPhone MultiNet SDK (replaces its MNDirect entry point): not the vendor's
// code; it answers a signed-in guest session and providers that are never null.
package com.playphone.multinet;

import android.app.Activity;
import android.content.Intent;

import com.playphone.multinet.core.MNSession;
import com.playphone.multinet.providers.MNAchievementsProvider;
import com.playphone.multinet.providers.MNVItemsProvider;
import com.playphone.multinet.providers.MNVShopProvider;

public final class MNDirect {

	private static final MNSession session = new MNSession();
	private static final MNAchievementsProvider achievementsProvider = new MNAchievementsProvider();
	private static final MNVShopProvider vShopProvider = new MNVShopProvider();
	private static final MNVItemsProvider vItemsProvider = new MNVItemsProvider();
	private static MNDirectEventHandlerAbstract eventHandler;

	private MNDirect() {
	}

	public static void init(int gameId, String gameSecret, MNDirectEventHandlerAbstract handler,
			Activity activity) {
		// Keeps the handler but never calls it; MultiNet's init starts a session for the game.
		eventHandler = handler;
	}

	/** No PlayPhone launch data is ever recognised. */
	public static boolean handleApplicationIntent(Intent intent) {
		return false;
	}

	public static MNSession getSession() {
		return session;
	}

	public static MNAchievementsProvider getAchievementsProvider() {
		return achievementsProvider;
	}

	public static MNVShopProvider getVShopProvider() {
		return vShopProvider;
	}

	public static MNVItemsProvider getVItemsProvider() {
		return vItemsProvider;
	}
}
