package com.dradalio.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowEnvironment;

import standin.AdServer;

/** What the ad wall's tests share: a mounted SD card, the SDK's static state reset, the ad server. */
final class AdWall {
	static final String APP_ID = "game103";

	static AdServer serve() throws Exception {
		// Tests write and read files under the storage path, so external storage must read as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These statics persist between tests in the same JVM, so each test resets them before the
		// server starts.
		AppConnect.mr = null;
		JuziAdManager.ready = true;
		AdHandler.running = false;
		JuziAdManager.imageServerUrl = "http://iu.adserver.example";
		DownloadManager.downloading = false;
		DownloadManager.status = null;
		DownloadManager.receiver = null;
		DownloadManager.altReceiver = null;
		return AdServer.start();
	}

	/** A file under the SD card, its folder made. */
	static File sd(String path) {
		File file = new File(AdHelper.getStoragePath(), path);
		file.getParentFile().mkdirs();
		return file;
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first lets work posted to the main thread run before the check. fail throws,
			// which ends the loop at the deadline.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	static void tap(View view) {
		// A down and then an up at the origin, both with event time 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
