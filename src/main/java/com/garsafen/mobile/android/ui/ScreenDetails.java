/*
 * Holds the screen size, density and SDK level taken from a DeviceProfileBuilder, and derives the
 * panel's size from them. The panel width is nine tenths of minDimension. Its height is that
 * width, capped at nine tenths of the screen height. The getLayoutParams methods place views
 * centred at these sizes: the payment and final states get the full panel height, and everything
 * else wraps its content.
 */
package com.garsafen.mobile.android.ui;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import device.DeviceProfileBuilder;

/**
 * The screen and the panel's place on it: the panel takes nine tenths of the screen's short
 * side and is centred.
 */
public final class ScreenDetails {
    private final int sdkInt;
    private final int width;
    private final int height;
    private final int density;
    private final int panelWidth;
    private final int panelHeight;

    private ScreenDetails(int sdkInt, int width, int height, int density, int minDimension) {
        this.sdkInt = sdkInt;
        this.width = width;
        this.height = height;
        this.density = density;
        // Integer arithmetic with the multiply first: minDimension 1080 gives 1080*9/10 = 972.
        this.panelWidth = minDimension * 9 / 10;
        // With panel width 972 and screen height 1920 the cap is 1728, so the panel is 972 by 972;
        // with height 800 the cap is 720, so it is 972 by 720.
        this.panelHeight = Math.min(panelWidth, height * 9 / 10);
    }

    public static ScreenDetails create(DeviceProfileBuilder profile, int minDimension) {
        final DisplayMetrics metrics = profile.getMetrics();
        return new ScreenDetails(profile.getSdkInt(), metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, minDimension);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** @return dots per inch */
    public int getDensity() {
        return density;
    }

    public String getScaling() {
        // Buckets the density upward against the platform constants. For example, 200 dpi is above
        // medium (160) and at most high (240), so it gives hdpi. Anything above xxhigh (480) gives
        // xxxhdpi.
        if (density <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (density <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    public int getPanelWidth() {
        return panelWidth;
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    /** The place of a dialog of the panel: as high as its content. */
    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(panelWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    ViewGroup.LayoutParams getLayoutParams(PanelState state) {
        // Only these two states get the fixed height; dialogs and progress stages fall back to
        // content height.
        if (state == PanelState.PAYMENT_PANEL || state == PanelState.FINAL) {
            return new FrameLayout.LayoutParams(panelWidth, panelHeight, Gravity.CENTER);
        }
        return getLayoutParams();
    }

    @Override
    public String toString() {
        return "sdk " + sdkInt + ", " + width + "x" + height + " " + getScaling();
    }
}
