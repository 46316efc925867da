package com.garsafen.mobile.android.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the panel's web view the focus on a touch, so that its input fields get the keyboard.
 */
final class TouchListener implements View.OnTouchListener {

    TouchListener() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        // Focus is requested only on press or release, and only when the view lacks it.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
            v.requestFocus();
        }
        // False leaves the touch to the web view's own handling.
        return false;
    }
}
