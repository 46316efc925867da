/*
 * Holds the WebView and context it was created with, and declares no methods of its own.
 */
package com.dradalio.main;

import android.content.Context;
import android.webkit.WebView;

/**
 * 积分墙页面的 JavaScript 接口（window.juziwall）
 */
final class JuZiUrl {
	private final WebView webView;
	private final Context context;

	JuZiUrl(WebView webView, Context context) {
		this.webView = webView;
		this.context = context;
	}
}
