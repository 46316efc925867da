/*
 * Follows an SMS from broadcast to service, and checks a service restarted without its intent. The
 * first test sends SMS_RECEIVED with one PDU from the host and idles the main looper. The next
 * started service must then be SmsReceiverService. That service is built from the recorded intent,
 * and its own looper is idled so that its log line can be checked. The second test restarts the
 * service with a null intent, both while the static wake lock exists and after it is cleared; the
 * service must stop itself each time.
 */
package com.garsario.framework.plugin.gcf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.garsario.framework.core.MidletLauncher;
import com.garsario.framework.core.MidletTestRunner;
import com.garsario.game103pp.cn.GDZWAPP;
import com.garsario.pay.chargelib.ChargeTests;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(MidletTestRunner.class)
public class SmsReceiverServiceTest {

	/** A MIDlet that runs and does nothing, for when the game's own is not in the build. */
	public static class IdleMidlet extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	/** A GSM SMS-DELIVER from +12345678901 with the 7-bit text "hi". */
	private static final byte[] PDU = { 0x00, 0x04, 0x0B, (byte) 0x91, 0x21, 0x43, 0x65, (byte) 0x87, 0x09,
			(byte) 0xF1, 0x00, 0x00, 0x52, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00, 0x02, (byte) 0xE8, 0x34 };

	@Test
	public void smsReachesTheRunningHost() {
		GDZWAPP host = ChargeTests.startHost();
		MidletLauncher launcher = MidletLauncher.getInstance();
		// The launcher is shared through getInstance, so an IdleMidlet is created only when the
		// host's start left no MIDlet; one that already exists is kept.
		if (launcher.getMidlet() == null) {
			launcher.createMidlet(IdleMidlet.class.getName());
		}

		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { PDU });
		host.sendBroadcast(sms);
		// The broadcast is delivered on the main looper, so no service start is recorded until
		// that looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(host.getApplication()).getNextStartedService();
		assertEquals(SmsReceiverService.class.getName(), started.getComponent().getClassName());

		// Built with the very intent the broadcast produced, so the PDU extra reaches
		// onStartCommand; flags are 0 and the start id is 1.
		SmsReceiverService service = Robolectric.buildService(SmsReceiverService.class, started).create()
				.startCommand(0, 1).get();
		// The service's work runs on the looper in its private field "looper", which idling the
		// main looper does not drain.
		shadowOf((Looper) ReflectionHelpers.getField(service, "looper")).idle();
		// The first log under this tag must be the sender and text taken from the PDU.
		assertEquals("SMS from +12345678901: hi", ShadowLog.getLogsForTag("JoyLibActivity").get(0).msg);
	}

	@Test
	public void restartWithoutItsIntentStopsTheServiceAndReleasesTheWakeLock() {
		GDZWAPP host = ChargeTests.startHost();
		MidletLauncher launcher = MidletLauncher.getInstance();
		if (launcher.getMidlet() == null) {
			launcher.createMidlet(IdleMidlet.class.getName());
		}
		// Called first so that the static wakeLock field is set; the later cast and isHeld check
		// depend on it not being null.
		SmsReceiverService.beginStartingService(host, new Intent(host, SmsReceiverService.class));
		SmsReceiverService service = Robolectric.buildService(SmsReceiverService.class).create().get();

		// the system starts the service again without the intent
		service.onStart(null, 1);
		shadowOf((Looper) ReflectionHelpers.getField(service, "looper")).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		// After the null-intent start, the service must have released the wake lock that
		// beginStartingService set up.
		assertFalse(((PowerManager.WakeLock) ReflectionHelpers.getStaticField(SmsReceiverService.class, "wakeLock")).isHeld());

		// so it does in a new process, which holds no wake lock
		ReflectionHelpers.setStaticField(SmsReceiverService.class, "wakeLock", null);
		// A new instance, with wakeLock now null, shows that the null-intent path still stops the
		// service when there is no lock to release.
		service = Robolectric.buildService(SmsReceiverService.class).create().get();
		service.onStart(null, 2);
		shadowOf((Looper) ReflectionHelpers.getField(service, "looper")).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
