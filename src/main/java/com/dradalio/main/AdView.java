/*
 * A banner slot that the host places in its layout. When attached, it records itself as the static
 * target for banners and starts an AdManager if no loop is running.
 */
package com.dradalio.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 横幅广告的位置：宿主把它放进自己的布局；显示后广告线程取到的横幅出现在这里
 */
public class AdView extends RelativeLayout {
	static AdView adview;

	public AdView(Context context) {
		super(context);
		AppConnect.getInstance(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppConnect.getInstance(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		adview = this;
		// The flag is set before the manager is created, so a second attach does not start another
		// loop.
		if (!AdHandler.running) {
			AdHandler.running = true;
			new AdManager(getContext());
		}
	}
}
