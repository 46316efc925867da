package com.garsario.framework.plugin.cz;

import android.util.Log;

/**
 * The game's store settings (PlayPhone game and pack) and the mailbox that the charge channels
 * fill: a positive gift is a credit amount bought, a negative one a failure code (-1 failed,
 * -2 cancelled).
 */
public class Gift {
	/** PlayPhone game id and game secret. */
	public static int PPGameID = 0;
	public static String PPDATA = "";
	/** PlayPhone VShop pack bought by a purchase, and how many of it. */
	public static int IAPID = 1;
	public static int Quantity = 1;

	/**
	 * Only the last value is kept. A second gift before it is read replaces the first.
	 */
	private static int gift = 0;

	public static void giveGift(int amount) {
		Log.d("Gift", "gift " + amount);
		gift = amount;
	}

	/**
	 * The last gift given: a credit amount, a failure code, or 0 for none.
	 */
	public static int getGift() {
		return gift;
	}

	/**
	 * Writes the same static mailbox as giveGift.
	 */
	public void addGift(int coins) {
		giveGift(coins);
	}

	/**
	 * Ends the game: closes the host activity, which destroys the MIDlet.
	 */
	public static void destroy() {
		// Does nothing while no host activity is bound.
		if (LTCharge.hostActivity != null) {
			LTCharge.hostActivity.finish();
		}
	}
}
