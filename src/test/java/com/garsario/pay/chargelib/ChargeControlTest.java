package com.garsario.pay.chargelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequest;
import com.garsario.framework.core.MidletTestRunner;
import com.garsario.framework.plugin.cz.Gift;
import com.garsario.framework.plugin.cz.LTCharge;
import com.garsario.game103pp.cn.GDZWAPP;
import com.garsario.pay.chargelib.fortumo.FortumoChargeActivity;
import com.garsario.pay.chargelib.googleIAB.GoogleIABChargeActivity;
import com.garsario.pay.chargelib.ltsms.LTSMSChargeActivity;
import com.garsario.pay.chargelib.model.ChargeRule;
import com.garsario.pay.chargelib.paypal.PayPalCharge;
import com.garsario.pay.chargelib.paypal.PayPalChargeActivity;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.ChargeServer;

@RunWith(MidletTestRunner.class)
public class ChargeControlTest {
	private ChargeServer server;
	/**
	 * A new host for each test, built after reset, so no charge state carries over from an earlier
	 * test.
	 */
	private GDZWAPP host;

	@Before
	public void startHost() throws Exception {
		server = ChargeServer.start();
		host = ChargeTests.startHost();
	}

	/** The next status the app posted to the charge server: payStatus and payType. */
	private void assertPosted(String payStatus, String payType) throws InterruptedException {
		// Statuses are read in the order they are posted, and each call takes the next one, so the
		// calls must follow the app's posts.
		Map<String, String> status = server.nextStatus(10000);
		assertEquals(payStatus, status.get("payStatus"));
		assertEquals(payType, status.get("payType"));
		// Every post in these tests must be marked as testing.
		assertEquals("true", status.get("isTesting"));
	}

	/**
	 * No test payment is set (reset clears it), so the Fortumo screen answers unpaid.
	 */
	@Test
	public void unpaidFortumoChargeReachesTheHostAsFailure() throws Exception {
		// startCharge opens FortumoChargeActivity from the host with request code 1.
		ChargeControl.getInstance(host).startCharge();
		FortumoChargeActivity fortumo = ChargeTests.startNext(host, FortumoChargeActivity.class, 1);

		PaymentRequest request = fortumo.getPaymentRequest();
		assertEquals("game103-service", request.getServiceId());
		assertEquals("game103-secret", request.getInAppSecret());
		assertEquals("Game 103 coins", request.getProductName());
		// Status "2" is posted for this unpaid Fortumo charge; the paid case below posts "0".
		assertPosted("2", "1");
		assertEquals(1, shadowOf(fortumo).getResultCode());
		assertEquals("5000", shadowOf(fortumo).getResultIntent().getStringExtra("ChargeResult"));

		ChargeTests.returnResult(host, fortumo);
		// Only after returnResult does the failure reach LTCharge, and no coins are given.
		assertEquals(ChargeResultCode.FAILURE, LTCharge.getInstance().getResultCode());
		assertEquals(0, Gift.getGift());
	}

	@Test
	public void paidFortumoChargeGivesTheCredit() throws Exception {
		// A test payment of "50" makes Fortumo answer paid, and the amount of 50 shows up as the
		// gift.
		PaymentActivity.setTestPayment("50");
		ChargeControl.getInstance(host).startCharge();
		FortumoChargeActivity fortumo = ChargeTests.startNext(host, FortumoChargeActivity.class, 1);
		assertPosted("0", "1");

		ChargeTests.returnResult(host, fortumo);
		assertEquals(ChargeResultCode.SUCCESS, LTCharge.getInstance().getResultCode());
		assertEquals(50, Gift.getGift());
	}

	@Test
	public void chargeIsSetUpForTheHostThatAsksNow() throws Exception {
		// the first host is gone; the game starts again in a new one
		host.finish();
		// Built without reset, so the same charge singletons must now take the new host.
		GDZWAPP again = Robolectric.buildActivity(GDZWAPP.class).setup().get();
		// the charge settings are in the new host's intent, and PayPal checks out from it
		assertEquals("103", again.getIntent().getStringExtra("gameId"));
		assertSame(again, PayPalCharge.getinstance().getRequestActivity());
	}

	@Test
	public void payPalIsAskedForTheExactPrice() throws Exception {
		// cha.pro prices the coins at USD 1.99
		PayPalPayment payment = ReflectionHelpers.getField(PayPalCharge.getinstance(), "payPalPayment");
		// BigDecimal.equals also compares scale, so 1.990, or a value built from the double 1.99,
		// would fail here; the price must arrive exactly as the string 1.99.
		assertEquals(new BigDecimal("1.99"), payment.getSubtotal());
		PayPalInvoiceItem item = payment.getInvoiceData().getInvoiceItems().get(0);
		assertEquals(new BigDecimal("1.99"), item.getTotalPrice());
		assertEquals(new BigDecimal("1.99"), item.getUnitPrice());
	}

	@Test
	public void chargeListOffersTheRuleTypes() throws Exception {
		// as ChargeControl.startNetCharge builds it
		Intent intent = new Intent(host, ChargeListActivity.class);
		intent.putExtras(host.getIntent().getExtras());
		// Rule types 0, 1 and 3 are offered, with 1 as the no-network type.
		intent.putExtra("chargeRule", new ChargeRule(new JSONObject("{\"netChargeList\":[0,1,3],\"noNetChargeType\":1}")));
		intent.putExtra("closeSMS", false);
		ChargeListActivity list = Robolectric.buildActivity(ChargeListActivity.class, intent).setup().get();

		// The buttons sit in the first child of the content view.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, buttons.getChildCount()); // type 3 has no button
		buttons.findViewWithTag("BUTTON_FORTUMO").performClick();
		// The list starts Fortumo itself, with request code 1, and logs the result text it gets
		// back.
		FortumoChargeActivity fortumo = ChargeTests.startNext(list, FortumoChargeActivity.class, 1);
		assertPosted("2", "1");
		ChargeTests.returnResult(list, fortumo);
		assertEquals("5000", ShadowLog.getLogsForTag("ChargeListActivity").get(0).msg);

		// PayPal checks out from the activity the library was set up with, the host
		buttons.findViewWithTag("BUTTON_PAYPAL").performClick();
		// PayPal is started from the host, not the list, with request code 2.
		PayPalActivity paypal = ChargeTests.startNext(host, PayPalActivity.class, 2);
		assertPosted("3", "0"); // cancelled before paying
		// The failure code is written into the host's intent under ChargeResultCode.TAG before any
		// result is returned.
		assertEquals(ChargeResultCode.FAILURE, host.getIntent().getIntExtra(ChargeResultCode.TAG, 0));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(paypal).getResultCode());
		ChargeTests.returnResult(host, paypal);
		assertEquals(ChargeResultCode.FAILURE, LTCharge.getInstance().getResultCode());
	}

	@Test
	public void chargeListOutlivesAPaymentScreenLeftWithoutResult() throws Exception {
		Intent intent = new Intent(host, ChargeListActivity.class);
		intent.putExtras(host.getIntent().getExtras());
		// Only type 1 gets a button here, so the Fortumo tag is found right under the content
		// view.
		intent.putExtra("chargeRule", new ChargeRule(new JSONObject("{\"netChargeList\":[1,3],\"noNetChargeType\":1}")));
		intent.putExtra("closeSMS", false);
		ChargeListActivity list = Robolectric.buildActivity(ChargeListActivity.class, intent).setup().get();

		list.findViewById(android.R.id.content).findViewWithTag("BUTTON_FORTUMO").performClick();
		// the user backs out of the payment screen: no result intent comes back
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		// With a null result intent the list logs "null" and stays open, where the earlier test
		// logged "5000".
		assertEquals("null", ShadowLog.getLogsForTag("ChargeListActivity").get(0).msg);
		assertFalse(list.isFinishing());
	}

	@Test
	public void channelActivitiesEndWithTheirResult() throws Exception {
		Intent iab = new Intent(host, GoogleIABChargeActivity.class).putExtra("product_id", "01");
		// Only create is run: each channel activity finishes inside onCreate and has already set
		// its result by then.
		Activity google = Robolectric.buildActivity(GoogleIABChargeActivity.class, iab).create().get();
		assertTrue(google.isFinishing());
		assertEquals(1, shadowOf(google).getResultCode());
		assertEquals("5000", shadowOf(google).getResultIntent().getStringExtra(ChargeResultCode.TAG));
		// Google IAB posts status 3 with type 3, and the SMS channel below posts 2 with type 2.
		assertPosted("3", "3");

		Intent sms = new Intent(host, LTSMSChargeActivity.class).putExtras(host.getIntent().getExtras());
		Activity ltsms = Robolectric.buildActivity(LTSMSChargeActivity.class, sms).create().get();
		assertTrue(ltsms.isFinishing());
		assertEquals(1, shadowOf(ltsms).getResultCode());
		assertEquals("5000", shadowOf(ltsms).getResultIntent().getStringExtra(ChargeResultCode.TAG));
		assertPosted("2", "2");

		// PayPalChargeActivity sets no result: closed, it answers RESULT_CANCELED
		Activity paypal = Robolectric.buildActivity(PayPalChargeActivity.class).setup().get();
		paypal.onBackPressed();
		assertTrue(paypal.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(paypal).getResultCode());
		assertNull(shadowOf(paypal).getResultIntent());
	}
}
