/*
 * Immutable device-pixel width and height that PanelResizer posts with message 45 once it is
 * clamped to the screen.
 */
package com.garsafen.mobile.android.ui;

final class PanelSize {
    private final int width;
    private final int height;

    PanelSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
