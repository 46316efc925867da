package com.garsafen.mobile.android.ui;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * Called by the panel page (as "resizer") with the size its content needs, in CSS pixels; the
 * panel is resized to it within the screen (45).
 */
public final class PanelResizer {
    private final Handler handler;
    private final ScreenDetails screenDetails;

    public PanelResizer(Handler handler, ScreenDetails screenDetails) {
        this.handler = handler;
        this.screenDetails = screenDetails;
    }

    @JavascriptInterface
    public void resize(int cssWidth, int cssHeight) {
        // Dots per inch over the 160 baseline. At 480 dpi a 300 CSS-pixel width becomes 900
        // pixels.
        final float scale = screenDetails.getDensity() / 160f;
        // Clamped to 1 through the screen size, so zero or oversized requests still give a panel
        // within the screen.
        final int width = Math.max(1, Math.min(Math.round(cssWidth * scale), screenDetails.getWidth()));
        final int height = Math.max(1, Math.min(Math.round(cssHeight * scale), screenDetails.getHeight()));
        handler.obtainMessage(45, new PanelSize(width, height)).sendToTarget();
    }
}
