/*
 * Checks that a scheduler sends an SMS, sends a failed one again once the policy's delay has
 * passed, and reports 303 to the UI handler when the retries are used up. Everything runs on the
 * main looper: idling it drives the sends, and each send result is delivered by firing the sent
 * PendingIntent taken from the shadow SmsManager.
 */
package sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetrySchedulerTest {

	@Test
	public void failedMoIsSentAgainAfterTheDelayUntilItsRetriesAreUsedUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Records, in order, each message.what that the scheduler hands to the UI handler.
		final List<Integer> toActivity = new ArrayList<Integer>();
		Handler ui = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				toActivity.add(msg.what);
			}
		};
		RetryPolicy policy = new RetryPolicy();
		// One retry, 5000 ms after a failed send, so a message goes out at most twice.
		policy.setRetryCount(1);
		policy.setRetryDelay(5000L);
		RetryScheduler scheduler = new RetryScheduler(app, Looper.getMainLooper(), policy,
				new SessionConfig(35, false, null), ui);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Cleared so that each later null check means no new send took place.
		sms.clearLastSentTextMessageParams();

		// an MO that is sent is not sent again
		scheduler.schedule("12345", "15551230000", "PAY trx-1");
		looper.idle();
		assertEquals("PAY trx-1", sms.getLastSentTextMessageParams().getText());
		sent(sms, Activity.RESULT_OK);
		// Idling through the full retry delay shows that a delivered message is not sent again.
		looper.idleFor(Duration.ofMillis(5000));
		assertNull(sms.getLastSentTextMessageParams());

		// one that fails is sent again after the delay, and once its retry fails too: 303
		scheduler.schedule("12345", "15551230000", "PIN 4821");
		looper.idle();
		sent(sms, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// At 4999 ms the retry has not gone out yet; the next millisecond brings it.
		looper.idleFor(Duration.ofMillis(4999));
		assertNull(sms.getLastSentTextMessageParams());
		looper.idleFor(Duration.ofMillis(1));
		assertEquals("PIN 4821", sms.getLastSentTextMessageParams().getText());
		// A failure that still has a retry left sends nothing to the handler.
		assertEquals(Arrays.<Integer>asList(), toActivity);
		sent(sms, SmsManager.RESULT_ERROR_NO_SERVICE);
		looper.idle();
		assertEquals(Arrays.asList(303), toActivity);
		scheduler.cancel();
	}

	/** The radio's answer to the last SMS. */
	private static void sent(ShadowSmsManager sms, int result) throws PendingIntent.CanceledException {
		PendingIntent sentIntent = sms.getLastSentTextMessageParams().getSentIntent();
		// Cleared before the intent fires, so that any send it triggers shows up as new params.
		sms.clearLastSentTextMessageParams();
		sentIntent.send(RuntimeEnvironment.getApplication(), result, null);
		// Idling lets the scheduler handle the result before the caller's next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
