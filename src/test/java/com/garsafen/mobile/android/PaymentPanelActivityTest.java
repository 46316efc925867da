/*
 * Exercises PaymentPanelActivity as a caller, the user and the phone would: intent extras, presses
 * through the page's inputHandler script interface, page loads through its WebViewClient, and SMS
 * as system broadcasts. No page is rendered; the page's state is read from the last URL the
 * WebView loaded, where the panel's script calls show up. Most tests run one or two panels through
 * start, showPanel and optIn, then check the result intent's result-code and the callback
 * broadcasts. The controller field holds the latest panel, which the @After step destroys, so a
 * test that starts a second panel destroys the first itself.
 */
package com.garsafen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import boku.optin.OptInRunner;
import com.garsafen.mobile.android.ui.PanelInputHandler;
import com.garsario.framework.core.MidletLauncher;
import com.garsario.framework.core.MidletTestRunner;
import com.garsario.framework.plugin.gcf.util.SmsReceiverServiceTest;
import com.garsafen.mobile.android.ui.PaymentPanelController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Callable;

import http.HttpHandler;
import prepare.ClientAction;
import prepare.PrepareResponse;
import sms.RetryPolicy;
import sms.RetryScheduler;
import sms.SessionConfig;
import standin.PaymentProvider;
import standin.StandInServer;

/**
 * Starts the payment panel as a caller would and plays the user and the phone: the panel page's
 * buttons through its script interface, page loads through its WebViewClient, SMS as the system
 * broadcasts them. The provider is the stand-in.
 */
@RunWith(MidletTestRunner.class)
public class PaymentPanelActivityTest {

	/**
	 * Prefix of every extra key the panel reads and writes.
	 */
	private static final String X = "com.garsafen.mobile.android.";

	private PaymentProvider provider;
	private ActivityController<PaymentPanelActivity> controller;

	@Before
	public void startProvider() throws Exception {
		provider = new PaymentProvider("merchant-1", "key-1");
		// Requests to the provider's host are answered by this provider, which tests also tell to
		// mark a payment paid or to skip its final page.
		StandInServer.start().serve(PaymentProvider.HOST, provider);
		// the SMS manager outlives a test
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// the panel runs beside the game, whose host takes the SMS that the app's receiver hands on
		MidletLauncher.getInstance().setHostCallback(message -> { });
		MidletLauncher.getInstance().createMidlet(SmsReceiverServiceTest.IdleMidlet.class.getName());
	}

	@After
	public void destroyPanel() {
		// stops the panel's workers
		controller.pause().stop().destroy();
		MidletLauncher.getInstance().destroyMidlet();
		MidletLauncher.getInstance().setHostCallback(null);
	}

	@Test
	public void offlineDemoPaysWithTheDemoTransaction() throws Exception {
		PaymentPanelActivity panel = start(intent("key-1").putExtra(X + "offline-demo-mode", true));
		WebView page = showPanel(panel);
		// The resize call in the last URL shows the panel's script was run on the page.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("handleResizeRequest"));

		script(page).buy();
		waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("Payment Complete"));
		back(panel);

		assertResult(panel, "0");
		assertEquals("1234567890", shadowOf(panel).getResultIntent().getStringExtra(X + "transaction-id"));
	}

	@Test
	public void livePaymentOptsInAndEndsUnpaidUnlessTheTestPays() throws Exception {
		// unpaid: the SMS opt-in, the PIN asked for, verification, the provider's failure page
		PaymentPanelActivity panel = start(intent("key-1"));
		WebView page = showPanel(panel);
		// The type 1 callback carries the transaction id, which the first MO must quote after PAY.
		String trxId = callbacks(1).get(0).getStringExtra("TRX_ID");
		optIn(page, "PAY " + trxId);
		assertEquals("12345", sentSms().getDestinationAddress());
		waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("did not complete"));
		assertEquals("1", callbacks(2).get(0).getStringExtra(X + "result-code"));
		back(panel);
		assertResult(panel, "1");
		assertEquals(trxId, shadowOf(panel).getResultIntent().getStringExtra(X + "transaction-id"));
		controller.pause().stop().destroy();

		// paid on a test network: the MOs go to the provider, the test's switch pays
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		panel = start(intent("key-1").putExtra(X + "test-network", "sandbox"));
		WebView page2 = showPanel(panel);
		// The first panel's broadcasts are still recorded, so this panel's type 1 callback is the
		// second one.
		trxId = callbacks(1).get(1).getStringExtra("TRX_ID");
		provider.markPaid(trxId);
		optIn(page2, null);
		// On the test network nothing goes out by SMS.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		waitFor(() -> shadowOf(page2).getLastLoadedUrl().contains("You have bought 100 gems"));
		back(panel);
		assertResult(panel, "0");
		assertEquals(trxId, shadowOf(panel).getResultIntent().getStringExtra(X + "transaction-id"));
	}

	@Test
	public void paidPaymentWithoutFinalPageBroadcastsItsResult() throws Exception {
		// Without the final page the panel finishes with no back key and sends exactly one type 2
		// callback.
		provider.skipFinalPage();
		PaymentPanelActivity panel = start(intent("key-1").putExtra(X + "test-network", "sandbox"));
		WebView page = showPanel(panel);
		provider.markPaid(callbacks(1).get(0).getStringExtra("TRX_ID"));
		optIn(page, null);
		assertResult(panel, "0");
		assertEquals(1, callbacks(2).size());
		assertEquals("0", callbacks(2).get(0).getStringExtra(X + "result-code"));
	}

	@Test
	public void backKeyBeforeOptInIs302AndAfterIt301() throws Exception {
		PaymentPanelActivity panel = start(intent("key-1"));
		showPanel(panel);
		back(panel);
		assertResult(panel, "302");
		controller.pause().stop().destroy();

		panel = start(intent("key-1"));
		WebView page = showPanel(panel);
		script(page).buy();
		waitFor(() -> sentSms() != null);
		back(panel);
		// the first back only asks whether to wait: the panel's dialog replaces the progress view
		waitFor(() -> ((View) page.getParent()).getParent() != null);
		assertFalse(panel.isFinishing());
		back(panel);
		assertResult(panel, "301");
	}

	@Test
	public void refusedPrepareOrNoNetworkEndInTheirError() throws Exception {
		// wrong API key: the provider refuses the signature
		PaymentPanelActivity panel = start(intent("wrong-key"));
		// A refused prepare shows a native alert dialog rather than the page, and the result
		// follows only once that dialog is closed.
		closeNativeDialog(panel);
		assertResult(panel, "2");
		assertEquals("2", callbacks(2).get(0).getStringExtra(X + "result-code"));
		controller.pause().stop().destroy();

		// the provider can't be reached
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			panel = start(intent("key-1"));
			closeNativeDialog(panel);
		} finally {
			StandInServer.start();
		}
		assertResult(panel, String.valueOf(SerialUtil.NETWORK_ERROR));
	}

	@Test
	public void transactionTimeoutEndsTheWaitForTheMt() throws Exception {
		PaymentPanelActivity panel = start(intent("key-1"));
		WebView page = showPanel(panel);
		script(page).buy();
		waitFor(() -> sentSms() != null);

		// Moves the clock 120000 ms (2 minutes) forward while the panel waits for the MT, so the
		// transaction timeout fires without real waiting.
		ShadowSystemClock.advanceBy(Duration.ofMillis(120000));
		waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("could not be completed"));
		// The timeout sends exactly one type 2 callback, and back then finishes with
		// UNKNOWN_ERROR.
		assertEquals(1, callbacks(2).size());
		back(panel);
		assertResult(panel, String.valueOf(SerialUtil.UNKNOWN_ERROR));
	}

	@Test
	public void optInStepsFillMixedCaseInputsAndTakeTheLastRetrysAnswer() throws Exception {
		// Runs the opt-in steps directly, without the page: a MO whose body names the Pin input,
		// an HTTP call the server refuses three times, and the start of the progress check.
		PaymentPanelActivity panel = start(intent("key-1"));
		// the provider's opt-in address answers only the fourth attempt
		AtomicInteger attempts = new AtomicInteger();
		// Attempts 1 to 3 get 503 and the 4th gets result code 0 in XML, so the HTTP step must be
		// tried at least four times.
		StandInServer.start().serve("optin.payments.example", exchange -> {
			if (attempts.incrementAndGet() < 4) {
				StandInServer.reply(exchange, 503, "text/plain", "busy");
			} else {
				StandInServer.reply(exchange, 200, "text/xml", "<response><result-code>0</result-code></response>");
			}
		});
		PrepareResponse steps = new PrepareResponse();
		ClientAction mo = new ClientAction("SEND_MO");
		mo.setUrl("12345");
		mo.setBody("PIN ${Pin}");
		ClientAction http = new ClientAction("HTTP");
		http.setUrl("http://optin.payments.example/optin?trx-id=trx-1");
		steps.getActions().add(mo);
		steps.getActions().add(http);
		steps.getActions().add(new ClientAction("START_PROGRESS_CHECK"));
		Map<String, String> inputs = new HashMap<String, String>();
		inputs.put("Pin", "4821");
		List<Integer> sent = new ArrayList<Integer>();
		// Records the what code of each message posted to the UI; add returns true, so the
		// callback also marks each message handled.
		Handler ui = new Handler(Looper.getMainLooper(), msg -> sent.add(msg.what));
		RetryScheduler sms = new RetryScheduler(panel, Looper.getMainLooper(), new RetryPolicy(),
				new SessionConfig(Build.VERSION.SDK_INT, false, null), ui);

		new OptInRunner(panel, steps, ui, sms, "0", new Semaphore(0), new Semaphore(0),
				new HttpHandler("key-1"), panel.transaction, inputs).run();
		// run is called on the test thread; idling the main looper then delivers what was posted
		// to ui before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelled so no SMS retry stays scheduled after the test.
		sms.cancel();

		assertEquals("PIN 4821", sentSms().getText());
		assertEquals(4, attempts.get());
		assertEquals(Arrays.asList(109), sent); // no 301: the progress check starts
	}

	private Intent intent(String apiKey) {
		return new Intent(RuntimeEnvironment.getApplication(), PaymentPanelActivity.class)
				.putExtra(X + "merchant-id", "merchant-1")
				.putExtra(X + "api-key", apiKey)
				.putExtra(X + "service-id", "service-1")
				.putExtra(X + "currency", "USD")
				.putExtra(X + "price-inc-salestax", "1.00")
				.putExtra(X + "product-description", "100 gems")
				.putExtra(X + "test-msisdn", "15551230000")
				.putExtra(X + "country", "US");
	}

	private PaymentPanelActivity start(Intent intent) {
		controller = Robolectric.buildActivity(PaymentPanelActivity.class, intent).setup();
		return controller.get();
	}

	/** Loads the panel page where the WebView would, and waits until the panel is shown. */
	private WebView showPanel(PaymentPanelActivity panel) throws Exception {
		waitFor(() -> webView(panel) != null);
		WebView page = webView(panel);
		// Robolectric loads no page, so onPageFinished is called by hand with the last URL; the
		// panel's script then enables the buy button.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("setBuyButtonEnabled(true)"));
		// Advances the main looper's clock by one second so tasks posted with a delay of up to a
		// second run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View shown = ((android.view.ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
		// The panel counts as shown when the content view's first child has the WebView's
		// container as its own first child.
		assertEquals(page.getParent(), ((android.view.ViewGroup) shown).getChildAt(0));
		return page;
	}

	/**
	 * Buy, the MO, the MT that gives the PIN, a wrong PIN and the right one, the second MO. On a
	 * real network the MOs are SMS: the first must carry firstMo.
	 */
	private void optIn(WebView page, String firstMo) throws Exception {
		script(page).buy();
		if (firstMo != null) {
			waitFor(() -> sentSms() != null);
			assertEquals(firstMo, sentSms().getText());
		}
		receiveSms("12345", "Your PIN is 4821");
		// promptInput in the last URL means the page now asks for the PIN from the MT just
		// received.
		waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("promptInput"));

		// A two-digit PIN brings up the input error dialog, which must be dismissed before the
		// right PIN is submitted.
		script(page).submitInput("48");
		waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("InputErrorDialog"));
		script(page).dismissInputError();
		script(page).submitInput("4821");
		if (firstMo != null) {
			waitFor(() -> "PIN 4821".equals(sentSms().getText()));
		}
	}

	private static PanelInputHandler script(WebView page) {
		return (PanelInputHandler) shadowOf(page).getJavascriptInterface("inputHandler");
	}

	private static WebView webView(PaymentPanelActivity panel) throws Exception {
		// Both fields are private: the activity's controller is read first, then that controller's
		// WebView.
		Field view = PaymentPanelActivity.class.getDeclaredField("panelView");
		view.setAccessible(true);
		Field web = PaymentPanelController.class.getDeclaredField("panelWebView");
		web.setAccessible(true);
		return (WebView) web.get(view.get(panel));
	}

	private static org.robolectric.shadows.ShadowSmsManager.TextSmsParams sentSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static void back(PaymentPanelActivity panel) {
		// onKeyDown is called straight on the activity with a back key press, and no key up
		// follows.
		panel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void closeNativeDialog(PaymentPanelActivity panel) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Presses the positive button; reset then clears the latest dialog, so a later wait in the
		// same test can't match this closed one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
	}

	private static void assertResult(PaymentPanelActivity panel, String resultCode) throws Exception {
		// Waits for the panel to finish before reading the result it set for the caller.
		waitFor(panel::isFinishing);
		assertEquals(resultCode, shadowOf(panel).getResultIntent().getStringExtra(X + "result-code"));
	}

	/** The BOKU_CALLBACK broadcasts of the type, in order. */
	private static List<Intent> callbacks(int type) {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> found = new ArrayList<Intent>();
		// Every broadcast the app sent during the test is scanned; a missing CALLBACK_TYPE reads
		// as 0 and never matches.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("BOKU_CALLBACK".equals(i.getAction()) && i.getIntExtra("CALLBACK_TYPE", 0) == type) {
				found.add(i);
			}
		}
		return found;
	}

	/** Delivers an SMS as the system does: SMS_RECEIVED with a 3GPP SMS-DELIVER pdu. */
	private static void receiveSms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits go two per byte, the first in the low nibble, and an odd last digit gets 0xF
		// above it: 12345 becomes 0x21, 0x43, 0xF5.
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x00); // GSM 7-bit
		pdu.write(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 7); // 2024-01-01
		// The length counts characters (septets), not the bytes written below.
		pdu.write(text.length());
		int bits = 0;
		int acc = 0;
		// Each character's 7 bits go above those already collected, and a byte is written whenever
		// 8 bits are ready, so 8 characters fill 7 bytes; leftover bits go out as one last byte.
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xff);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			pdu.write(acc);
		}
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// pdus is an array holding one pdu per message part, and format tells the platform how to
		// parse them.
		sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
	}

	/**
	 * Runs the main looper's due tasks one at a time until the condition holds (the panel's
	 * workers run on their own threads).
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// An idle looper means the next change has to come from the panel's worker threads, so
			// the loop sleeps briefly; otherwise it runs one task and checks the condition again.
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
	}
}
