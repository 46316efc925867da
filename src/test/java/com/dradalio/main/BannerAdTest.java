/*
 * Checks the banner path from request to click: an AdView set as a Robolectric activity's content
 * asks the local ad server for a banner, shows the first offer's title, and reports a touch on it
 * as a click. The click report carries that offer's caid and the app id, and AdManager.destroy is
 * called once every check has passed.
 */
package com.dradalio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

	@Test
	public void bannerFromTheServerShowsInTheAdViewAndAClickIsReported() throws Exception {
		AdServer server = AdWall.serve();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(host);
		host.setContentView(adView);
		// Waiting for the AdView's first child gives the banner request time to reach the server,
		// so it can be read right after.
		AdWall.await(() -> adView.getChildCount() == 1);
		assertEquals(AdWall.APP_ID, server.received("banner").get(0).getString("app_list_id"));

		String[] offer = AdServer.OFFERS[0];
		ViewGroup banner = (ViewGroup) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
		assertNotNull(banner.getBackground());
		ViewGroup text = (ViewGroup) banner.getChildAt(1);
		assertEquals(offer[0], ((TextView) text.getChildAt(0)).getText().toString());

		// Only ACTION_DOWN is sent: the test expects the click report from the press alone, with
		// no ACTION_UP.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AdWall.await(() -> server.received("adclick").size() == 1);
		JSONObject click = server.received("adclick").get(0);
		assertEquals(offer[2], click.getString("caid"));
		assertEquals(AdWall.APP_ID, click.getString("app_list_id"));
		AdManager.destroy();
	}
}
