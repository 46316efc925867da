/*
 * Plays one rewarded install against AdServer. The test binds AdsService, names the second offer's
 * package in a WatchInstall broadcast, then sends the system's package-added broadcast for that
 * package. It polls the application's sent broadcasts for up to 10 seconds for the reward action.
 * Then it checks the reward's extras against that offer's row in AdServer.OFFERS and the server's
 * currency.
 */
package com.sydedor.AdPublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdsServiceTest {

	@Test
	public void boundServiceBroadcastsTheRewardTheServerAnswersForAWatchedInstall() throws Exception {
		AdServer.start();
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<AdsService> service = Robolectric.buildService(AdsService.class).create().bind();
		// Binding must hand out a ServiceBinder.
		assertTrue(service.get().onBind(new Intent()) instanceof ServiceBinder);

		String[] offer = AdServer.OFFERS[1];
		app.sendBroadcast(new Intent("com.sydedor.AdPublisher.WatchInstall").putExtra("package", offer[0]));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + offer[0])));
		Intent reward = null;
		// Each pass idles the main looper, scans every broadcast sent so far, then sleeps 20 ms.
		// Once 10 s have passed without a reward it fails.
		for (long end = System.currentTimeMillis() + 10000; reward == null; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			// the worker broadcasts from its own thread: read by index, not with an iterator
			java.util.List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
			for (int i = 0; i < broadcasts.size(); i++) {
				Intent sent = broadcasts.get(i);
				// The loop keeps the last matching broadcast it finds.
				if ("com.sydedor.AdPublish.ActivityAdsApp".equals(sent.getAction())) {
					reward = sent;
				}
			}
			if (System.currentTimeMillis() > end) {
				fail("no reward broadcast");
			}
		}
		// Index 3 of the offer row is the expected app id, and index 4 is expected as both the
		// received and the total amount.
		assertEquals(offer[3], reward.getStringExtra("app_id"));
		assertEquals(AdServer.CURRENCY, reward.getStringExtra("currency_name"));
		assertEquals(offer[4], reward.getStringExtra("receive_amount"));
		assertEquals(offer[4], reward.getStringExtra("total_amount"));
		assertEquals("DTN1", reward.getStringExtra("server_orderid"));
		service.destroy();
	}
}
