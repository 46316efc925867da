/*
 * Drives the entry points of each store adapter against a host activity that is started again
 * before every test, and checks the send state or result that the adapter reports. Each test calls
 * an adapter's init or send method, then reads its state getter, and some go on to check an effect
 * on the host: the host finishing, a payment activity being started from it, or a dialog showing.
 */
package lt.fenrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.feelingk.iap.IAPActivity;
import com.garsario.framework.core.MidletTestRunner;
import com.garsario.framework.plugin.cz.Gift;
import com.garsario.framework.plugin.cz.LTCharge;
import com.garsario.game103pp.cn.GDZWAPP;
import com.garsario.pay.chargelib.ChargeTests;
import com.uc.paymentsdk.payment.PaymentInfo;
import com.uc.paymentsdk.payment.PaymentsActivity;

import lt.fenrania.Tstore.IAPSMS;
import lt.fenrania.cm.CMSMS;
import lt.fenrania.dx.LTSMSDX;
import lt.fenrania.playphone.PlayPhone;
import lt.fenrania.qq.QQSMS;
import lt.fenrania.qq.QQevent;
import lt.fenrania.uc.UCSMS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each store adapter on its SDK's stand-in, in the host the game runs in. */
@RunWith(MidletTestRunner.class)
public class StoreAdaptersTest {
	private GDZWAPP host;

	@Before
	public void startHost() {
		// A fresh host for each test: the first test expects exitGame to finish it, and the
		// payment test expects the screen opened from it.
		host = ChargeTests.startHost();
	}

	@Test
	public void chinaMobile() {
		CMSMS.sendSMS(true, false, "001");
		assertEquals(101, CMSMS.getSendState());
		assertEquals(-1, Gift.getGift());
		assertTrue(CMSMS.isMusic());
		CMSMS.moreGame();
		CMSMS.exitGame();
		// exitGame is expected to finish the host kept by startHost.
		assertTrue(host.isFinishing());
	}

	@Test
	public void tencent() {
		QQSMS.initQQ(LTCharge.getInstance());
		QQSMS.SetCurActivity();
		QQSMS.StratWeb();
		assertEquals("", QQSMS.getSMSContents(1));
		// After a send the adapter cannot bill, the state reads -1.
		QQSMS.sendMessage(1, "coins"); // the point can't be billed
		assertEquals(-1, QQSMS.getSMSstate());
		QQevent event = new QQevent();
		// The callback's code alone sets the state: 1040 sets 1, 1000 leaves it as it was, and
		// 1045 sets -1 again.
		event.SendSMSCB(1040, "coins");
		assertEquals(1, QQSMS.getSMSstate());
		event.SendSMSCB(1000, "coins"); // not a send result: unchanged
		assertEquals(1, QQSMS.getSMSstate());
		event.SendSMSCB(1045, "coins");
		assertEquals(-1, QQSMS.getSMSstate());
		QQSMS.QQDestory();
	}

	@Test
	public void uc() {
		UCSMS.initUC();
		UCSMS.sendMessage("coins", "103", "1", "200 coins", 200);
		assertEquals(1, UCSMS.getSendState());
		// The payment screen opened from the host must carry the price passed to sendMessage
		// (200), and it ends canceled.
		PaymentsActivity pay = ChargeTests.startNext(host, PaymentsActivity.class, 0);
		assertEquals(200, ((PaymentInfo) pay.getIntent().getSerializableExtra("com.mappn.sdk.paymentinfo")).getPrice());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
	}

	@Test
	public void chinaTelecom() {
		LTSMSDX.sendMessage("coins", "001", "200 coins", "Thanks", null, true);
		assertEquals(0, LTSMSDX.getIsSUC());
		// Resetting sendState between the two sends keeps the first send's state from carrying
		// over into the check of the second.
		LTSMSDX.sendState = -1;
		LTSMSDX.sendMessage("coins", "001", "200 coins", "Thanks", LTCharge.getInstance());
		assertEquals(0, LTSMSDX.getIsSUC());
	}

	@Test
	public void tStore() {
		// sendSMS needs an IAP activity set first; this one is built but never taken through its
		// lifecycle.
		IAPSMS.IapActivity = Robolectric.buildActivity(IAPActivity.class).get();
		IAPSMS.sendSMS(IAPSMS.PID);
		assertEquals(0, IAPSMS.getSMSstate());
	}

	@Test
	public void playPhone() {
		assertTrue(PlayPhone.getUserInfo());
		PlayPhone.setShowButton(1);
		PlayPhone.setShowButton(2);
		PlayPhone.setShowButton(3);
		// Idling the main looper runs what the setShowButton calls posted, before the latest alert
		// dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		PlayPhone.sendSMS();
		assertEquals(101, PlayPhone.getSMSstate());
	}
}
