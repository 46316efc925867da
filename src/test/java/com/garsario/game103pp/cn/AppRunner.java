package com.garsario.game103pp.cn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.garsario.framework.core.MidletTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import org.json.JSONObject;

import com.garsario.pay.chargelib.model.ChargeRule;

import standin.AdServer;
import standin.ChargeServer;
import standin.PaymentProvider;
import standin.QQPlatform;
import standin.StandInServer;

/**
 * Starts the app under Robolectric, its host here (the README's start command; not part of the
 * test run, asserts nothing). Settings: -Dactivity=class name (default GDZWAPP), -Dintent=its
 * intent in Android's intent-URI form (#Intent;S.name=value;i.count=3;end; a chargeRule extra is
 * the charge list's rule in JSON), -Dkeys=a comma
 * list of Android key names (DPAD_UP, ENTER, 5 ...; DPAD_RIGHT:2000 holds the key for 2000 ms)
 * and pauses in milliseconds, -Dpause=ms to run after the start. Writes target/screens/step-N.png after each step.
 * The charge server, the ad server, the QQ platform and the payment panel's provider (merchant-1,
 * key-1) are the local stand-ins, reached through the proxy setting.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppRunner {

	@Test
	public void run() throws Exception {
		ChargeServer.start();
		AdServer.start();
		StandInServer.start().serve(QQPlatform.HOST, new QQPlatform());
		StandInServer.start().serve(PaymentProvider.HOST, new PaymentProvider("merchant-1", "key-1"));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
				System.getProperty("activity", GDZWAPP.class.getName()));
		// The parsed intent has no component; setClass below points it at the chosen activity
		// type.
		Intent intent = Intent.parseUri(System.getProperty("intent", "#Intent;end"), 0);
		if (intent.hasExtra("chargeRule")) // the charge list's rule, an object as ChargeControl gives it, from its JSON
			intent.putExtra("chargeRule", new ChargeRule(new JSONObject(intent.getStringExtra("chargeRule"))));
		// setup() runs create, start and resume, so the screen is laid out before the first shot.
		Activity activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
		File dir = new File("target/screens");
		dir.mkdirs();
		int step = 0;
		// step-0.png shows the screen after this start pause, before any key.
		runFor(Long.getLong("pause", 1000));
		shoot(activity, new File(dir, "step-" + step++ + ".png"));
		String keys = System.getProperty("keys", "");
		for (String key : keys.split(",")) {
			key = key.trim();
			if (key.isEmpty()) {
				continue;
			}
			// A token that starts with a digit and is longer than one character is a pause, so
			// "2000" waits 2000 ms. A single digit such as "5" is the key KEYCODE_5.
			if (Character.isDigit(key.charAt(0)) && key.length() > 1) {
				runFor(Long.parseLong(key));
			} else {
				// NAME:ms holds the key for ms
				int colon = key.indexOf(':');
				// With no colon the key is held 100 ms, so "ENTER" is the same as "ENTER:100".
				long held = colon < 0 ? 100 : Long.parseLong(key.substring(colon + 1));
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + (colon < 0 ? key : key.substring(0, colon)));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				runFor(held);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				// 300 ms after the release lets the app react before the screen is taken.
				runFor(300);
			}
			shoot(activity, new File(dir, "step-" + step++ + ".png"));
		}
	}

	/**
	 * Drives the main looper in wall time, running what is due every 20 ms. The do-while always
	 * makes one pass, so 0 still idles once.
	 */
	private static void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * The decor view must already be laid out: a zero width or height makes createBitmap throw.
	 */
	private static void shoot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
