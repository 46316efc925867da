/*
 * Reports page events to the panel's Handler. The first finished load posts message 4, and each
 * load error is logged and posts message 8. Links with an http or https scheme are handed to an
 * ACTION_VIEW Intent through the weakly held Context, and the web view never loads them itself.
 * Links with other schemes stay in the view.
 */
package com.garsafen.mobile.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import logging.AppLogger;

import java.lang.ref.WeakReference;

/**
 * Tells the panel when its page has loaded (4) or failed to load (8), and opens the page's
 * links (terms, privacy, support) in the browser.
 */
public final class PanelWebViewClient extends WebViewClient {
    /**
     * Held weakly so the client does not keep the Context alive; once the Context is collected,
     * links are dropped silently.
     */
    private final WeakReference<Context> contextReference;
    private final Handler handler;
    private boolean loaded;

    public PanelWebViewClient(WeakReference<Context> contextReference, Handler handler) {
        this.contextReference = contextReference;
        this.handler = handler;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // onPageFinished can fire again for later loads, and this flag makes message 4 go out only
        // once per client.
        if (!loaded) {
            loaded = true;
            handler.obtainMessage(4).sendToTarget();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppLogger.warn("Boku View", "Panel page failed: " + errorCode + " " + description);
        handler.obtainMessage(8).sendToTarget();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            final Context context = contextReference.get();
            if (context != null) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    AppLogger.warn("Boku View", "No browser for " + url);
                }
            }
            // Returns true even when no browser or Context is there, so a web link never opens
            // inside the panel.
            return true;
        }
        return false;
    }
}
