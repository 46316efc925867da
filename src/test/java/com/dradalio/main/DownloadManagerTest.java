/*
 * Drives the ad wall's download path as a WebView would: WebActivity opens a wall page, links go
 * through its WebViewClient and DownloadListener, and files are awaited under JuZiDownloads/<app
 * id> on the SD card. Each wait treats the file being present and the static
 * DownloadManager.downloading flag being false as the end of a download. The tests then follow
 * what comes after: the install intent, the report sent on PACKAGE_ADDED, the DownLing list and
 * its row taps, pausing and resuming, a failed download, and install reports queued in JuZiDown.db
 * while the report server can't be reached.
 */
package com.dradalio.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/**
	 * The MIME type Android uses for apk files, passed to each onDownloadStart.
	 */
	private static final String APK = "application/vnd.android.package-archive";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void downloadFromTheWallLandsShowsOffersInstallAndReportsIt() throws Exception {
		AdServer server = AdWall.serve();
		String[] offer = AdServer.OFFERS[0];
		WebActivity wall = openWall();
		// the page's link names the package and its click id, then the WebView hands the apk on
		String link = "http://id.adserver.example/upload/app/" + offer[1] + "#juzi=" + offer[0] + "@" + offer[2];
		// The link is seen by shouldOverrideUrlLoading before the download starts; its fragment
		// after #juzi= holds offer[0] and the click id offer[2], which the install report checked
		// below must carry.
		shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, link);
		listener(wall).onDownloadStart(link, "", "", APK, apkSize(offer));
		File apk = AdWall.sd("JuZiDownloads/" + AdWall.APP_ID + "/" + offer[1]);
		// The file existing is not enough on its own; the flag must also be false before the
		// install intent is read.
		AdWall.await(() -> apk.exists() && !DownloadManager.downloading);
		assertArrayEquals(AdServer.apk(offer), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk).getPath(), install.getData().getPath());

		// the system installs it: the install is reported with its click id
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + offer[0])));
		AdWall.await(() -> server.received("action").size() == 1);
		// The keys are the other way round from the banner click: app_list_id holds the click id
		// and app_list_ided holds the app id.
		assertEquals(offer[2], server.received("action").get(0).getString("app_list_id"));
		assertEquals(AdWall.APP_ID, server.received("action").get(0).getString("app_list_ided"));

		// the download manager lists it as finished; tapping it offers the install
		DownLing list = Robolectric.buildActivity(DownLing.class).setup().get();
		assertEquals(1, list.adapter.getCount());
		View row = list.adapter.getView(0, null, null);
		assertTrue(texts(row).contains(offer[1]));
		assertTrue(texts(row).contains("已完成"));
		AdWall.tap(row);
		assertEquals(Uri.fromFile(apk).getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void tappingARunningDownloadPausesItAndItResumesWhereItStopped() throws Exception {
		AdWall.serve();
		String[] offer = AdServer.OFFERS[1];
		WebActivity wall = openWall();
		String link = "http://id.adserver.example/upload/app/" + offer[1];
		listener(wall).onDownloadStart(link, "", "", APK, apkSize(offer));
		File temp = AdWall.sd("JuZiDownloads/" + AdWall.APP_ID + "/" + offer[1] + ".temp");
		// Bytes in the .temp file show the download is running, so the row read below has progress
		// to show.
		AdWall.await(() -> temp.length() > 0);

		DownLing list = Robolectric.buildActivity(DownLing.class).setup().get();
		View row = list.adapter.getView(0, null, null);
		// its row follows the progress
		AdWall.await(() -> texts(row).matches("(?s).*\\n[1-9][0-9]*kb/512kb\\n.*"));
		AdWall.tap(row);
		// The tap pauses at once: the flag is already false before the looper runs again.
		assertFalse(DownloadManager.downloading);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AdWall.await(() -> "暂停".equals(String.valueOf(shadowOf(notifications).getNotification(0).tickerText)));
		long stopped = temp.length();
		assertTrue(stopped < apkSize(offer));

		// started again from the wall, it asks for the rest only
		listener(wall).onDownloadStart(link, "", "", APK, apkSize(offer));
		File apk = AdWall.sd("JuZiDownloads/" + AdWall.APP_ID + "/" + offer[1]);
		AdWall.await(() -> apk.exists() && !DownloadManager.downloading);
		assertArrayEquals(AdServer.apk(offer), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aDownloadThatFailsShowsAsPausedAndTheNextOneStarts() throws Exception {
		AdWall.serve();
		WebActivity wall = openWall();
		// the server no longer has this file
		listener(wall).onDownloadStart("http://id.adserver.example/upload/app/gone.apk", "", "", APK, 4096);
		AdWall.await(() -> !DownloadManager.downloading);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("暂停", String.valueOf(shadowOf(notifications).getNotification(0).tickerText));

		String[] offer = AdServer.OFFERS[0];
		listener(wall).onDownloadStart("http://id.adserver.example/upload/app/" + offer[1], "", "", APK, apkSize(offer));
		File apk = AdWall.sd("JuZiDownloads/" + AdWall.APP_ID + "/" + offer[1]);
		AdWall.await(() -> apk.exists() && !DownloadManager.downloading);
		assertArrayEquals(AdServer.apk(offer), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void theDownloadListOpensEmptyBeforeAnyDownload() throws Exception {
		AdWall.serve();
		AppConnect.getInstance(app);
		// getInstance alone must not create the app's download folder, and the list then opens
		// with no rows.
		assertFalse(new File(AdHelper.getStoragePath(), "JuZiDownloads/" + AdWall.APP_ID).exists());
		DownLing list = Robolectric.buildActivity(DownLing.class).setup().get();
		assertEquals(0, list.adapter.getCount());
	}

	@Test
	public void failedInstallReportsAreQueuedAndTheNextStartResendsThem() throws Exception {
		AdServer server = AdWall.serve();
		AppConnect.getInstance(app);
		DownloadDatabase db = new DownloadDatabase(AdWall.sd("JuZiAD/JuZiDown.db"));
		// Two finished downloads, each with its click id as the last argument, so the receivers
		// that installed registers can find them by apk name.
		db.insertRecord("offera", 8192, "offera.apk", "", "已完成", "c101");
		db.insertRecord("offerb", 524288, "offerb.apk", "", "已完成", "c102");
		// the report server can't be reached
		JuziAdManager.imageServerUrl = "http://down.adserver.example";
		installed("offera", "com.example.offera");
		// The report fails, so the click id is queued under the act key; the second id is later
		// joined to it after a ^.
		AdWall.await(() -> "c101".equals(db.getValue("act")));
		installed("offerb", "com.example.offerb");
		AdWall.await(() -> "c101^c102".equals(db.getValue("act")));
		assertEquals(0, server.received("action").size());

		JuziAdManager.imageServerUrl = "http://iu.adserver.example";
		// As in serve(), AppConnect.mr is cleared before getInstance; the test expects this start
		// to send both queued ids in one report and then drop the act value.
		AppConnect.mr = null;
		AppConnect.getInstance(app);
		AdWall.await(() -> db.getValue("act") == null);
		assertEquals("c101^c102", server.received("action").get(0).getString("app_list_id"));
		db.close();
	}

	/**
	 * Registers a PackageAddedReceiver for the apk name, then sends the install broadcast. The
	 * filter needs the package scheme, because an intent carrying a data Uri never matches a
	 * filter that names no scheme.
	 */
	private void installed(String apk, String packageName) {
		PackageAddedReceiver receiver = new PackageAddedReceiver(apk);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		app.registerReceiver(receiver, filter);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	private WebActivity openWall() {
		AppConnect.getInstance(app);
		Intent intent = new Intent(app, WebActivity.class).putExtra("responseURL", "http://id.adserver.example/adva/wallva/");
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private static DownloadListener listener(WebActivity wall) {
		return shadowOf(wall.webView).getDownloadListener();
	}

	private static long apkSize(String[] offer) {
		return Long.parseLong(offer[5]);
	}

	/**
	 * Collects the text of every TextView under the view, depth first, each followed by a newline;
	 * views that are neither TextView nor ViewGroup add nothing.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
