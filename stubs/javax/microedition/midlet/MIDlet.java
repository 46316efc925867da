// Stand-in for the J2ME/MIDP class javax.microedition.midlet.MIDlet, written on android for this project.
package javax.microedition.midlet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * A MIDP MIDlet. The host creates it, gives the layer its Android context and calls the
 * life-cycle methods; notifyDestroyed finishes the host activity.
 */
public abstract class MIDlet {
	private static volatile Context context;

	protected MIDlet() {
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/** Finishes the host activity (if the context is one). */
	public final void notifyDestroyed() {
		Context c = context;
		// Without an Activity context nothing happens here; MIDP always moves the MIDlet to the
		// destroyed state.
		if (c instanceof Activity) {
			Activity a = (Activity) c;
			a.runOnUiThread(a::finish);
		}
	}

	/**
	 * Opens the URL with an ACTION_VIEW intent. Returns false: the MIDlet need not exit first.
	 * An empty URL (which cancels pending requests in MIDP) does nothing.
	 */
	public final boolean platformRequest(String url) throws ConnectionNotFoundException {
		if (url == null || url.isEmpty())
			return false;
		Context c = context;
		if (c == null)
			throw new ConnectionNotFoundException("no Android context");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			c.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new ConnectionNotFoundException("nothing handles " + url);
		}
		return false;
	}

	// ---- Host hooks (not MIDP) ----

	/** Host hook: the one Android context of the layer (RecordStore files, platformRequest). */
	public static void setContext(Context c) {
		context = c;
	}

	/** Host hook. */
	public static Context getContext() {
		return context;
	}

}
