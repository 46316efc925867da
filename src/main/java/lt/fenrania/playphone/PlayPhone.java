/*
 * Connects the game to the PlayPhone MultiNet SDK for login, dashboard and virtual-shop purchases.
 * initPlayPhone sets up the session, button, dashboard and a shop event handler. sendSMS then
 * checks out the pack named in Gift, and the shop callbacks write the outcome to state_sms, which
 * callers poll with getSMSstate. mHandler routes numeric commands from setShowButton and
 * getUserInfo onto its looper thread.
 */
package lt.fenrania.playphone;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;

import com.garsario.framework.plugin.cz.Gift;
import com.garsario.framework.plugin.cz.LTCharge;
import com.playphone.multinet.MNDirect;
import com.playphone.multinet.MNDirectButton;
import com.playphone.multinet.MNDirectEventHandlerAbstract;
import com.playphone.multinet.MNDirectPopup;
import com.playphone.multinet.MNDirectUIHelper;
import com.playphone.multinet.MNGameParams;
import com.playphone.multinet.MNUserInfo;
import com.playphone.multinet.providers.MNVShopProvider;

public class PlayPhone {
	public static MNEventHandler eventHandler;

	public static VShopEventHandler vshopEventHandler;

	/**
	 * Created at class initialization, so messages run on the looper of the thread that first
	 * loads PlayPhone. A what of 1 hides the button, 2 shows it and 3 opens an alert; any other
	 * value, such as the 0 sent by getUserInfo, runs initPlayPhone.
	 */
	public static Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					MNDirectButton.hide();
					break;
				case 2:
					MNDirectButton.show();
					break;
				case 3:
					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(LTCharge.hostActivity);

					dlgAlert.setTitle("sendsms");
					dlgAlert.setPositiveButton("OK", null);
					dlgAlert.setCancelable(true);
					dlgAlert.create().show();
					break;
				default:
					initPlayPhone();
					break;
			}
		}
	};

	/**
	 * Logs the session's user and returns true when one exists; otherwise it queues message 0,
	 * which makes mHandler call initPlayPhone, and returns false.
	 */
	public static boolean getUserInfo() {
		MNUserInfo myUserInfo = MNDirect.getSession().getMyUserInfo();
		if (myUserInfo != null) {
			Log.i("userInfo", "id" + Long.toString(myUserInfo.userId));
			Log.i("userInfo", "name" + myUserInfo.userName);
			Log.i("userInfo", "URL" + myUserInfo.getAvatarUrl());
			return true;
		} else {
			Log.i("userInfo", "player is not logged in");
			mHandler.sendEmptyMessage(0);
		}
		return false;
	}

	public static void initPlayPhone() {
		int playphoneID = Gift.PPGameID;

		String playphoneData = Gift.PPDATA;

		if (eventHandler == null) {
			eventHandler = new MNEventHandler();
		}
		// LTCharge.hostActivity is dereferenced here and on the next line, so it must be set
		// before this runs.
		MNDirect.init(playphoneID, playphoneData, eventHandler,
				LTCharge.hostActivity);
		MNDirect.handleApplicationIntent(LTCharge.hostActivity.getIntent());

		MNDirectButton.initWithLocation(Gravity.RIGHT|Gravity.TOP);
		MNDirectButton.show();
		MNDirectUIHelper.showDashboard();
		MNDirectPopup.init(7);

		// 成就获取
		MNDirect.getAchievementsProvider().getGameAchievementsList();

		// SMS API 初始化
		vshopEventHandler = new VShopEventHandler();
		MNDirect.getVShopProvider().addEventHandler(vshopEventHandler);


	}

	// ---------------------sms------------------->
	public static int state_sms = 0;

	public static int[] packs = { Gift.IAPID };
	public static int[] quantity = { Gift.Quantity };

	public static void sendSMS() {
		state_sms = 0;
		// Rebuilt from Gift on every call because the field initializers read Gift.IAPID and
		// Gift.Quantity only once, when the class loaded.
		packs = new int[]{ Gift.IAPID };
		quantity = new int[] { Gift.Quantity };
        MNDirect.getVShopProvider().execCheckoutVShopPacks(packs, quantity,
                MNDirect.getVItemsProvider().getNewClientTransactionId());
	}

	/**
	 * Registers a second, anonymous shop handler that writes state_sms the same way
	 * VShopEventHandler does; if both are registered, each outcome is written twice with the same
	 * value.
	 */
	public static void implementsSMS(){
		MNDirect.getVShopProvider().addEventHandler(new MNVShopProvider.EventHandlerAbstract() {

			@Override
			public void showDashboard() {
				MNDirectUIHelper.showDashboard();
			}

			@Override
			public void onVShopInfoUpdated() {

				if (MNDirect.getVShopProvider().isVShopInfoNeedUpdate()) {
					// found flag that vshop info need be updated
					MNDirect.getVShopProvider().doVShopInfoUpdate();
				}
			}

			@Override
			public void onCheckoutVShopPackSuccess(
					MNVShopProvider.IEventHandler.CheckoutVShopPackSuccessInfo successInfo) {
				state_sms = 100;
				Log.i("SMSINFO", "success");
			}

			@Override
			public void onCheckoutVShopPackFail(
					MNVShopProvider.IEventHandler.CheckoutVShopPackFailInfo failInfo) {
				// -999: the payer cancelled the operation
				if (failInfo.getErrorCode() == -999) {
					state_sms = 101;
					Log.i("SMSINFO", "payer cancelled operation");
				} else {
					state_sms = 101;
					Log.i("SMSINFO", "Fail");
				}
			}

			@Override
			public void hideDashboard() {
				MNDirectUIHelper.hideDashboard();
			}
		});
	}

	protected static class MNEventHandler extends MNDirectEventHandlerAbstract {

		@Override
		public void mnDirectDoStartGameWithParams(MNGameParams params) {
			// Restarts the host activity with its own current intent when the SDK asks the game to
			// start.
			LTCharge.hostActivity
					.startActivity(LTCharge.hostActivity.getIntent());
		}

		@Override
		public void mnDirectViewDoGoBack() {
			MNDirectUIHelper.hideDashboard();
		}
	}

	protected static class VShopEventHandler extends
			MNVShopProvider.EventHandlerAbstract {

		public void onVShopInfoUpdated() {
			if (MNDirect.getVShopProvider().isVShopInfoNeedUpdate()) {
				// found flag that vshop info need be updated
				MNDirect.getVShopProvider().doVShopInfoUpdate();
			}
		}

		@Override
		public void onCheckoutVShopPackSuccess(
				MNVShopProvider.IEventHandler.CheckoutVShopPackSuccessInfo successInfo) {
			state_sms = 100;
			Log.i("SMSINFO", "success");
		}

		@Override
		public void onCheckoutVShopPackFail(
				MNVShopProvider.IEventHandler.CheckoutVShopPackFailInfo failInfo) {
			state_sms = 101;
			Log.i("SMSINFO", "fail");
		}

		@Override
		public void showDashboard() {
			MNDirectUIHelper.showDashboard();
		}

		@Override
		public void hideDashboard() {
			MNDirectUIHelper.hideDashboard();
		}
	}

	public static void setShowButton(int value) {
		mHandler.sendEmptyMessage(value);
	}

	public static int getSMSstate() {
		return state_sms;
	}
}
