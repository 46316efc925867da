/*
 * Wraps the GameInterface billing SDK. sendSMS starts a charge whose callback sets sendState and
 * notifies Gift, and callers poll the result through getSendState; the other methods forward
 * music, exit and more-games requests.
 */
package lt.fenrania.cm;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.garsario.framework.plugin.cz.Gift;
import com.garsario.framework.plugin.cz.LTCharge;

public class CMSMS {

	private static int sendState = 0;

	// ms短信计费接口
	public static void sendSMS(boolean isSMS, boolean isRepeated, String billingIndex) {
		// Reset to 0 so that a poll before the callback fires reads as pending; 100 means success,
		// and 101 means failure or user cancel.
		sendState = 0;
		GameInterface.BillingCallback billingCallback = new GameInterface.BillingCallback() {

			public void onBillingSuccess() {
				sendState = 100;
                Gift.giveGift(1);
			}

			public void onBillingFail() {
				sendState = 101;
                // Gift receives 1 on success, -1 on failure and -2 on cancel, so it can tell apart
                // the two cases that both set 101.
                Gift.giveGift(-1);
			}

			@Override
			public void onUserOperCancel() {
				sendState = 101;
                Gift.giveGift(-2);
			}
		};
		GameInterface.doBilling(isSMS, isRepeated, billingIndex, billingCallback);
	}

	// ms短信计费结果接口
	public static int getSendState() {
		return sendState;
	}

	public static boolean isMusic()
	{
		return GameInterface.isMusicEnabled();
	}
	
	// ms退出游戏接口
	public static void exitGame()
	{
		GameInterface.exit(new GameInterface.GameExitCallback() {
			
			@Override
			public void onConfirmExit() {
				// Only a confirmed exit releases Gift; cancelling the exit does nothing here.
				Gift.destroy();
			}
			
			@Override
			public void onCancelExit() {
				
			}
		});
	}
	
	// ms查看更多游戏接口
	public static void moreGame()
	{
		GameInterface.viewMoreGames(LTCharge.hostActivity);
	}
	public static void StartGameLogo() {
		
	}
}
