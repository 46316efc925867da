// Stand-in for the old Google AdMob SDK (replaces AdView): not the vendor's code;
// an empty view that shows no ads.
package com.google.ads;

import android.content.Context;
import android.view.View;

/**
 * Loads no ad; AdMob's AdView also needs an ad size and unit id.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}
}
