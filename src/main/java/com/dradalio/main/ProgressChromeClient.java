/*
 * Shows the WebLayout page's load progress as a percentage, such as "45%", in the given text view.
 */
package com.dradalio.main;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 页面加载进度（WebLayout）
 */
final class ProgressChromeClient extends WebChromeClient {
	private final WebLayout layout;
	private final TextView progressText;

	ProgressChromeClient(WebLayout layout, TextView progressText) {
		this.layout = layout;
		this.progressText = progressText;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		progressText.setText(newProgress + "%");
	}
}
