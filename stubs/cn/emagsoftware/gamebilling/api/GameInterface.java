// Stand-in for the China Mobile game billing SDK (replaces GameInterface): not the vendor's code;
// every billing answers onBillingFail (unpaid), music is on, and exit is confirmed at once.
package cn.emagsoftware.gamebilling.api;

import android.content.Context;

public final class GameInterface {

	public interface BillingCallback {
		void onBillingSuccess();

		void onBillingFail();

		void onUserOperCancel();
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private GameInterface() {
	}

	public static void doBilling(boolean isSms, boolean isRepeated, String billingIndex,
			BillingCallback callback) {
		callback.onBillingFail();
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void exit(GameExitCallback callback) {
		callback.onConfirmExit();
	}

	/** Does nothing: there is no games catalogue to show. */
	public static void viewMoreGames(Context context) {
	}
}
