/*
 * Runs a MIDP game inside an Android activity through the MidletLauncher singleton. onCreate
 * registers the activity as host callback and creates the MIDlet. onPostCreate adds the drawing
 * view, routes Display repaints to it and starts the MIDlet, so startApp runs only after a
 * subclass's onCreate has finished. onResume and onPause start and pause the MIDlet, and onDestroy
 * destroys it and unhooks the callback and the repaint listener. Keys and touches go to whatever
 * Canvas the MIDlet's Display currently shows.
 */
package com.garsario.framework.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garsario.R;
import com.garsario.framework.plugin.gcf.util.HostCallback;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Hosts the MIDlet named by the string resource g_class_name: creates it through MidletLauncher,
 * starts it once the subclass's onCreate has run, pauses and destroys it with the activity, and
 * shows the current Canvas of its Display in the window, scaled, with the activity's keys and
 * touches.
 */
public class JoyLibActivity extends Activity implements HostCallback {
	private static final String TAG = "JoyLibActivity";

	private MidletView midletView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is set before createMidlet so it is already in place while the MIDlet's
		// constructor runs.
		MIDlet.setContext(this);
		MidletLauncher launcher = MidletLauncher.getInstance();
		launcher.setHostCallback(this);
		launcher.createMidlet(getString(R.string.g_class_name));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		midletView = new MidletView(this);
		addContentView(midletView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		midletView.requestFocus();
		// Repaint requests only post an invalidate, so the actual drawing happens on the UI thread
		// in onDraw.
		Display.setRepaintListener(midletView::postInvalidate);
		// onResume follows right after and calls start again; the launcher's active flag makes
		// that a no-op unless this startApp failed.
		MidletLauncher.getInstance().startMidlet();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MidletLauncher.getInstance().startMidlet();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MidletLauncher.getInstance().pauseMidlet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MidletLauncher launcher = MidletLauncher.getInstance();
		launcher.destroyMidlet();
		// Clears the callback only if no newer activity has registered itself in the meantime.
		if (launcher.getHostCallback() == this) {
			launcher.setHostCallback(null);
		}
		// Drops the listener so the game no longer invalidates the view of a destroyed activity.
		Display.setRepaintListener(null);
	}

	/**
	 * The game reads no messages (it has no wireless messaging); an SMS for it is logged.
	 */
	@Override
	public void onSmsReceived(SmsMessage message) {
		Log.i(TAG, "SMS from " + message.getOriginatingAddress() + ": " + message.getMessageBody());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Canvas canvas = currentCanvas();
		int key = toMidpKey(keyCode);
		// Unmapped keys, or keys pressed while no Canvas is shown, get the default handling;
		// otherwise even Back and Menu are consumed by the game.
		if (canvas == null || key == 0) {
			return super.onKeyDown(keyCode, event);
		}
		canvas.dispatchKeyPressed(key);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Canvas canvas = currentCanvas();
		int key = toMidpKey(keyCode);
		if (canvas == null || key == 0) {
			return super.onKeyUp(keyCode, event);
		}
		canvas.dispatchKeyReleased(key);
		return true;
	}

	private static Canvas currentCanvas() {
		MIDlet midlet = MidletLauncher.getInstance().getMidlet();
		Displayable current = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
		return current instanceof Canvas ? (Canvas) current : null;
	}

	/**
	 * Android key code to the phone's key code: digits, star and pound as themselves, the
	 * direction pad and fire as -1 to -5, the left and right soft keys as -6 and -7.
	 */
	static int toMidpKey(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// Digits map in order, so KEYCODE_5 gives KEY_NUM0 + 5.
			return Canvas.KEY_NUM0 + keyCode - KeyEvent.KEYCODE_0;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_STAR:
			return Canvas.KEY_STAR;
		case KeyEvent.KEYCODE_POUND:
			return Canvas.KEY_POUND;
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
		case KeyEvent.KEYCODE_BACK:
			return -7;
		default:
			// 0 marks an unmapped key, which the key handlers pass on to the activity.
			return 0;
		}
	}

	/**
	 * Draws the current Canvas scaled to fit the window, and hands touches to it in its own
	 * coordinates.
	 */
	private static class MidletView extends View {
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Rect dest = new Rect();

		MidletView(Context context) {
			super(context);
			setFocusable(true);
			setBackgroundColor(Color.BLACK);
		}

		@Override
		protected void onDraw(android.graphics.Canvas out) {
			Canvas canvas = currentCanvas();
			if (canvas == null) {
				return;
			}
			fit(canvas);
			// The drawing holds the Canvas's screen lock, so anything taking the same lock waits
			// while the bitmap is copied out.
			synchronized (canvas.getScreenLock()) {
				Bitmap screen = canvas.getScreenBitmap();
				out.drawBitmap(screen, null, dest, paint);
			}
		}

		private void fit(Canvas canvas) {
			// Uses one uniform scale that fits both sides, centred with black bars. A 240x320
			// canvas in a 1080x1920 view gets min(4.5, 6) = 4.5, giving a 1080x1440 image at top
			// 240.
			float scale = Math.min(getWidth() / (float) canvas.getWidth(),
					getHeight() / (float) canvas.getHeight());
			int w = Math.round(canvas.getWidth() * scale);
			int h = Math.round(canvas.getHeight() * scale);
			int left = (getWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			dest.set(left, top, left + w, top + h);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			Canvas canvas = currentCanvas();
			if (canvas == null) {
				return false;
			}
			// Recomputed from the current view size, so touches match what the last layout would
			// draw.
			fit(canvas);
			// A zero-size target, as before layout, would make the coordinate divisions below
			// meaningless.
			if (dest.width() == 0 || dest.height() == 0) {
				return false;
			}
			// Maps the touch back to canvas coordinates: with scale 4.5 and left 0, a touch at x
			// 450 gives 450*240/1080 = 100. Touches in the bars give out-of-range values, which
			// are passed on as they are.
			int x = (int) ((event.getX() - dest.left) * canvas.getWidth() / dest.width());
			int y = (int) ((event.getY() - dest.top) * canvas.getHeight() / dest.height());
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				canvas.dispatchPointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				canvas.dispatchPointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
				canvas.dispatchPointerReleased(x, y);
				break;
			// Other actions, such as cancel, reach no Canvas method but are still reported as
			// consumed.
			default:
				break;
			}
			return true;
		}
	}
}
