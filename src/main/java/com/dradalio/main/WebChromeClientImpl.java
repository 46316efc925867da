/*
 * Shows WebActivity's page load progress as a percentage in the given text view, such as "80%",
 * updating on each progress change reported by the WebView.
 */
package com.dradalio.main;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 页面加载进度（WebActivity）
 */
final class WebChromeClientImpl extends WebChromeClient {
	private final WebActivity activity;
	private final TextView progressText;

	WebChromeClientImpl(WebActivity activity, TextView progressText) {
		this.activity = activity;
		this.progressText = progressText;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		progressText.setText(newProgress + "%");
	}
}
