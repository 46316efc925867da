// Stand-in for the J2ME/MIDP class javax.microedition.lcdui.Display, written on android.graphics for this project.
package javax.microedition.lcdui;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.midlet.MIDlet;

/** One Display per MIDlet; it keeps the current Displayable and tells the host when to redraw. */
public class Display {
	private static final Map<MIDlet, Display> DISPLAYS = new WeakHashMap<>();
	private static volatile Runnable repaintListener;

	private Displayable current;

	private Display() {
	}

	public static Display getDisplay(MIDlet m) {
		if (m == null)
			throw new NullPointerException();
		synchronized (DISPLAYS) {
			Display d = DISPLAYS.get(m);
			if (d == null) {
				d = new Display();
				DISPLAYS.put(m, d);
			}
			return d;
		}
	}

	public Displayable getCurrent() {
		synchronized (this) {
			return current;
		}
	}

	/**
	 * Hides the old canvas, shows the new one and paints it. A null argument changes nothing.
	 */
	public void setCurrent(Displayable next) {
		if (next == null)
			return;
		Displayable old;
		synchronized (this) {
			old = current;
			current = next;
		}
		// MIDP switches later on its event thread; here the switch and the paint are done before
		// setCurrent returns.
		if (old != next) {
			if (old instanceof Canvas)
				((Canvas) old).hideNotify();
			if (next instanceof Canvas)
				((Canvas) next).showNotify();
		}
		if (next instanceof Canvas)
			((Canvas) next).repaint();
		fireRepaint();
	}

	/**
	 * Host hook (not MIDP): r runs after each finished canvas repaint and after each setCurrent,
	 * on the thread that did it. Null removes the listener.
	 */
	public static void setRepaintListener(Runnable r) {
		repaintListener = r;
	}

	static void fireRepaint() {
		Runnable r = repaintListener;
		if (r != null)
			r.run();
	}
}
