/*
 * Runs Main as the system would and follows the SDK session it starts. The checks cover the wall
 * intent and the base64 JSON parameters in its URL, the page WebActivity then loads, and the init
 * report. They also cover the resend of an install report queued before start, and the finalize
 * report sent once Main is destroyed.
 */
package com.dradalio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void mainStartsTheSdkOpensTheWallAndEndsTheSession() throws Exception {
		AdServer server = AdWall.serve();
		// an install report that failed in an earlier session waits in the queue
		final File db = AdWall.sd("JuZiAD/JuZiDown.db");
		DownloadDatabase queue = new DownloadDatabase(db);
		// A row named act holding the click id c101, the same shape the download tests see the SDK
		// leave after a failed install report.
		queue.insertRecord("act", 0, "c101", "0", "0", "0");
		queue.close();

		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		assertNotNull(main.get().findViewById(com.garsario.R.id.container).getBackground());

		Intent wall = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), wall.getComponent().getClassName());
		String url = wall.getStringExtra("responseURL");
		String prefix = "http://id.adserver.example/adva/wallva/";
		assertTrue(url, url.startsWith(prefix));
		// The URL's tail after the prefix is Base64 of a JSON object whose data member holds the
		// parameters.
		JSONObject params = new JSONObject(new String(Base64.decode(url.substring(prefix.length())))).getJSONObject("data");
		assertEquals(AdWall.APP_ID, params.getString("app_list_id"));
		assertEquals("juzi", params.getString("market_list_id"));
		// no operator proxy on this machine
		assertTrue(!Arrays.asList(2, 8).contains(JuziAdManager.deviceInfo.networkType));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, wall).setup().get();
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

		AdWall.await(() -> server.received("init").size() == 1 && server.received("action").size() == 1);
		assertEquals(AdWall.APP_ID, server.received("init").get(0).getString("app_list_id"));
		assertEquals("c101", server.received("action").get(0).getString("app_list_id"));
		// A new DownloadDatabase is opened and closed on each poll, so no handle stays open
		// between polls while the SDK clears the act row after the resend.
		AdWall.await(() -> {
			DownloadDatabase d = new DownloadDatabase(db);
			try {
				return d.getValue("act") == null;
			} finally {
				d.close();
			}
		});

		// the page's close link leaves the wall, then the host ends the session
		shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "http://id.adserver.example/closejzimg.rar");
		// The close link finishes the page within the call itself, before any looper run.
		assertTrue(page.isFinishing());
		main.pause().stop().destroy();
		AdWall.await(() -> server.received("finalize").size() == 1);
		JSONObject end = server.received("finalize").get(0);
		assertEquals(AdWall.APP_ID, end.getString("app_list_id"));
		// countTime arrives as a string; only that it parses to a non-negative number is checked.
		assertTrue(Long.parseLong(end.getString("countTime")) >= 0);
	}
}
