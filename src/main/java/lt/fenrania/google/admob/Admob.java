/*
 * Lazily creates one shared Admob instance on the first getinStance call and returns it on every
 * later call; init and show have empty bodies.
 */
package lt.fenrania.google.admob;

import android.widget.LinearLayout;

import com.google.ads.AdView;

public class Admob {
	AdView adView;

	public static LinearLayout layout;

	private static Admob admob;

	private Admob() {
	}

	public static Admob getinStance() {
		if (admob == null)
			admob = new Admob();
		return admob;
	}

	public void init() {

	}

	public void show() {

	}

}
