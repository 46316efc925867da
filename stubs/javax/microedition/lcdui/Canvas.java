// Stand-in for the J2ME/MIDP class javax.microedition.lcdui.Canvas, written on android.graphics for this project.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A MIDP canvas with a fixed logical screen of 400x240 pixels. paint() draws into an off-screen
 * back bitmap, which keeps its content between frames; each finished frame is copied into the
 * front bitmap (under the screen lock) that the host view scales to its window.
 * <p>
 * repaint() paints at once on the calling thread (any thread). Calls into paint and the event
 * methods are serialized; a repaint asked for from inside paint runs right after that paint.
 */
public abstract class Canvas extends Displayable {
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;
	public static final int GAME_A = 9;
	public static final int GAME_B = 10;
	public static final int GAME_C = 11;
	public static final int GAME_D = 12;
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	private static final int WIDTH = 400;
	private static final int HEIGHT = 240;

	// Held while paint or an event method runs.
	private final Object callLock = new Object();
	// Held while the front bitmap is written or read.
	private final Object screenLock = new Object();
	private boolean repaintPending;
	private boolean inPaint;
	private boolean fullScreen;
	// Made on first use, so that a canvas can be built before any drawing is possible.
	private Bitmap back;
	private Bitmap front;
	private Graphics backGraphics;
	private int[] copyBuffer;

	protected Canvas() {
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/**
	 * Always 400 by 240 here; on MIDP the size depends on the device and on full-screen mode.
	 */
	public int getWidth() {
		return WIDTH;
	}

	public int getHeight() {
		return HEIGHT;
	}

	/** The logical screen is the same size either way. */
	public void setFullScreenMode(boolean mode) {
		fullScreen = mode;
	}

	/**
	 * Always true here; MIDP reports whether the device has a pointer.
	 */
	public boolean hasPointerEvents() {
		return true;
	}

	/** Keypad 2/4/6/8/5 and the device codes -1..-5 map to UP/LEFT/RIGHT/DOWN/FIRE; anything else to 0. */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case KEY_NUM2: case -1: return UP;
		case KEY_NUM8: case -2: return DOWN;
		case KEY_NUM4: case -3: return LEFT;
		case KEY_NUM6: case -4: return RIGHT;
		case KEY_NUM5: case -5: return FIRE;
		default: return 0;
		}
	}

	/** The device key code of a game action; GAME_A..D have no key here and give 0. */
	public int getKeyCode(int gameAction) {
		switch (gameAction) {
		case UP: return -1;
		case DOWN: return -2;
		case LEFT: return -3;
		case RIGHT: return -4;
		case FIRE: return -5;
		case GAME_A: case GAME_B: case GAME_C: case GAME_D: return 0;
		default: throw new IllegalArgumentException("game action " + gameAction);
		}
	}

	/** Paints now, on the calling thread, whether or not this canvas is the current one. */
	public final void repaint() {
		boolean painted;
		// MIDP only queues a repaint and returns, painting later on its event thread; here paint
		// has already finished when repaint returns, unless called from inside paint.
		synchronized (callLock) {
			repaintPending = true;
			if (inPaint)
				return;
			painted = runPendingPaints();
		}
		if (painted)
			Display.fireRepaint();
	}

	/** Runs a pending repaint now; inside paint it does nothing. */
	public final void serviceRepaints() {
		boolean painted;
		synchronized (callLock) {
			if (inPaint)
				return;
			painted = runPendingPaints();
		}
		if (painted)
			Display.fireRepaint();
	}

	private boolean runPendingPaints() {
		boolean painted = false;
		while (repaintPending) {
			repaintPending = false;
			ensureBitmaps();
			backGraphics.reset();
			inPaint = true;
			try {
				paint(backGraphics);
			} finally {
				inPaint = false;
			}
			back.getPixels(copyBuffer, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
			synchronized (screenLock) {
				front.setPixels(copyBuffer, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
			}
			painted = true;
		}
		return painted;
	}

	private void ensureBitmaps() {
		synchronized (screenLock) {
			if (back == null) {
				back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
				back.eraseColor(Color.BLACK);
				front = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
				front.eraseColor(Color.BLACK);
				backGraphics = new Graphics(back);
				copyBuffer = new int[WIDTH * HEIGHT];
			}
		}
	}

	// ---- Host hooks (not MIDP) ----

	/**
	 * Host hook: the front bitmap with the last finished frame (400x240). It is the same object
	 * every time and is rewritten after each paint, so draw it inside
	 * {@code synchronized (canvas.getScreenLock())}.
	 */
	public Bitmap getScreenBitmap() {
		ensureBitmaps();
		return front;
	}

	/** Host hook: the lock under which the front bitmap is written. */
	public Object getScreenLock() {
		return screenLock;
	}

	/** Host hook: a key press; coordinates and codes are in canvas terms. */
	public void dispatchKeyPressed(int keyCode) {
		synchronized (callLock) {
			keyPressed(keyCode);
		}
	}

	/** Host hook. */
	public void dispatchKeyReleased(int keyCode) {
		synchronized (callLock) {
			keyReleased(keyCode);
		}
	}

	/** Host hook: x and y are already in canvas space (0..399, 0..239). */
	public void dispatchPointerPressed(int x, int y) {
		synchronized (callLock) {
			pointerPressed(x, y);
		}
	}

	/** Host hook. */
	public void dispatchPointerReleased(int x, int y) {
		synchronized (callLock) {
			pointerReleased(x, y);
		}
	}

	/** Host hook. */
	public void dispatchPointerDragged(int x, int y) {
		synchronized (callLock) {
			pointerDragged(x, y);
		}
	}
}
