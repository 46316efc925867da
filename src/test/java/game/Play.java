package game;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.garsario.game103pp.cn.GDZWAPP;

import unnamed.KeyInput;
import unnamed.SaveSlotManager;
import unnamed.TileMap;

/** Starts the app from its launcher, gives keys as a player does and waits on the game's state. */
final class Play {
	ActivityController<GDZWAPP> controller;
	Activity activity;

	/** Starts the app for the first time: no saved games. */
	static Play start() throws Exception {
		// The record stores stay in the files of the last app the JVM ran, open as the game left them.
		for (String store : new String[] { "RMS_SJL_ROL", "RMS_SJL_SEN", "RMS_SJL_PUB" }) {
			try {
				RecordStore rs = RecordStore.openRecordStore(store, false);
				// Every open counts, and a record store cannot be deleted while it is still open.
				// So it is closed until closing throws.
				while (true)
					rs.closeRecordStore();
			} catch (Exception closed) {
			}
			try {
				// A store that does not exist throws here. That is ignored, so the very first run
				// starts too.
				RecordStore.deleteRecordStore(store);
			} catch (Exception none) {
			}
		}
		return restart();
	}

	/** Starts the app with the game's statics as at a start, and waits for the title. */
	static Play restart() throws Exception {
		// progress is private, so it is reset through reflection.
		Field progress = CGame.class.getDeclaredField("progress");
		progress.setAccessible(true);
		progress.setInt(null, 0);
		// These statics outlive the activity between tests in one JVM. Each one the start reads is
		// put back here.
		CGame.gameState = 0;
		CGame.previousState = 0;
		CGame.player = null;
		TileMap.dirtyBits = null; // the map's loaded tile sprites
		java.util.Arrays.fill(SaveSlotManager.slots, null); // the title reads the slots from the record stores
		KeyInput.reset();
		Play p = new Play();
		p.controller = Robolectric.buildActivity(GDZWAPP.class).setup();
		p.activity = p.controller.get();
		// gameState 2 is the title. Loading can take up to 20 s.
		p.waitFor(() -> CGame.gameState == 2, 20000);
		return p;
	}

	/** Presses and releases an Android key, holding it for held ms. */
	void key(int code, long held) throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(held);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// The 150 ms after the release let the game see the key go up before any next key arrives.
		run(150);
	}

	/** Holds an Android key until the condition holds. */
	void hold(int code, BooleanSupplier condition, long ms) throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		try {
			waitFor(condition, ms);
		} finally {
			// The key is released even when the wait times out, so it is never left held.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			run(150);
		}
	}

	void key(int code) throws InterruptedException {
		key(code, 100);
	}

	/** Title -> main menu Start -> first save slot -> story intro skipped -> level one, the street's window read. */
	void newGame() throws InterruptedException {
		toStreetWindow();
		readWindow();
		// gameState 4 is play.
		waitFor(() -> CGame.gameState == 4, 5000);
	}

	/** Title -> main menu Start -> first save slot -> story intro skipped -> the passer-by's window on the street. */
	void toStreetWindow() throws InterruptedException {
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		run(600);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		run(600);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// gameState 15 is the story intro, which the two 0 keys skip.
		waitFor(() -> CGame.gameState == 15, 5000);
		key(KeyEvent.KEYCODE_0);
		key(KeyEvent.KEYCODE_0);
		waitFor(() -> CGame.window >= 0, 5000);
	}

	/** Confirms through the lines of the open story window. */
	void readWindow() throws InterruptedException {
		// This gives at most 10 confirms, stopping as soon as the window closes (window -1).
		for (int i = 0; i < 10 && CGame.window >= 0; i++) {
			run(300);
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}

	/** Title -> main menu Continue -> first save slot -> play where the save left the player. */
	void continueGame() throws InterruptedException {
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		run(600);
		// DOWN moves from Start to Continue.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		run(600);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(() -> CGame.gameState == 4, 5000);
	}

	/** Sends the player to the base (scene 4), where he comes back after dying, at x, between two ticks. */
	void toBase(int x) throws InterruptedException {
		// Pausing and running 200 ms let the game thread finish its tick, so changeScene does not
		// run during one.
		CGame.paused = true;
		run(200); // the tick under way ends
		CGame.changeScene(4, (short) x, (short) 264, 1, false);
		CGame.paused = false;
	}

	/** A tap at (x, y) of the game's 400x240 screen, given to the window where the game shows it. */
	static void touch(Activity activity, int x, int y) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The last child of the content view is the game's view.
		View view = content.getChildAt(content.getChildCount() - 1);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The game is scaled by the smaller factor and centred. For an 800x480 view the scale is 2
		// with no border, so (60, 10) lands at 121, 21 past the view's offset.
		float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 240f);
		float wx = at[0] + (view.getWidth() - 400 * scale) / 2 + (x + 0.5f) * scale;
		float wy = at[1] + (view.getHeight() - 240 * scale) / 2 + (y + 0.5f) * scale;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wx, wy, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wx, wy, 0));
	}

	/** Runs the main looper for ms. */
	void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// A do-while runs the looper at least once, even for 0 ms.
		do {
			ShadowLooper.idleMainLooper();
			// The sleep lets the game thread run in real time between idles.
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds, failing after ms. */
	void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out in game state " + CGame.gameState + " (menu " + unnamed.Warehouse.state + ", frame " + unnamed.FrameManager.frameId + ", tip " + CGame.tipText + ")");
			run(20);
		}
	}

	/** Ends the MIDlet and its game thread. */
	void end() {
		controller.destroy();
	}
}
