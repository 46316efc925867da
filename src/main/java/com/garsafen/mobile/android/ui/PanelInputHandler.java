package com.garsafen.mobile.android.ui;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * The panel page's buttons (as "inputHandler"): Buy (21), Wait in the back dialog (22), an
 * input submitted (23), the input error dismissed (37) and closing the panel (50) for a
 * {@link TerminationReason} by its name.
 */
public final class PanelInputHandler {
    private final Handler handler;

    public PanelInputHandler(Handler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void buy() {
        // These codes must match the cases the receiving Handler switches on.
        handler.obtainMessage(21).sendToTarget();
    }

    @JavascriptInterface
    public void waitPressed() {
        handler.obtainMessage(22).sendToTarget();
    }

    @JavascriptInterface
    public void submitInput(String value) {
        // The submitted text travels unchecked as the message object.
        handler.obtainMessage(23, value).sendToTarget();
    }

    @JavascriptInterface
    public void dismissInputError() {
        handler.obtainMessage(37).sendToTarget();
    }

    @JavascriptInterface
    public void terminate(String reason) {
        // valueOf throws for null or a name outside TerminationReason, so no message is sent then.
        handler.obtainMessage(50, TerminationReason.valueOf(reason)).sendToTarget();
    }
}
