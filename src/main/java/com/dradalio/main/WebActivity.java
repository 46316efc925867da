/*
 * Shows one page, passed as the "responseURL" extra, in a full-screen WebView with a centred
 * spinner and progress text layered on top. The page can call back through the JuZiUrl object
 * exposed as "juziwall". Separate client, chrome and download-listener objects receive this
 * activity and drive the progress views, notifications and downloads. The URL is loaded in
 * onCreate and again on every onResume, and resuming also drops the update package receiver left
 * by a download.
 */
package com.dradalio.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.IAlixPay;

public class WebActivity extends Activity {
	WebActivity self;
	private String responseUrl;
	String currentUrl;
	WebView webView;

	Notification notification;
	NotificationManager notificationManager;
	PendingIntent pendingIntent;

	private LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	private RelativeLayout.LayoutParams relativeParams;

	String clickId = "0";
	public IAlixPay mIAlixPay = null;
	Integer statusCode = 0;
	protected ServiceConnection mIAlixPayConnection;

	public WebActivity(){
		new LinearLayout.LayoutParams(-2, -2);
		this.relativeParams = new RelativeLayout.LayoutParams(-1, -1);
		// The Alipay service connection is built here with a reference to this activity.
		this.mIAlixPayConnection = new AlixConnection(this);
	}

	/**
	 * Every call uses notification id 0, so each new notice replaces the previous one; tapping it
	 * opens DownLing, reusing an instance already on top.
	 */
	void showNotification(String tickerText, String title, String text) {
		Intent intent = new Intent();
		intent.setClass(this, DownLing.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.notificationManager = (NotificationManager) getSystemService("notification");
		this.pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.notification = new Notification();
		this.notification.icon = android.R.drawable.ic_menu_upload_you_tube;
		this.notification.tickerText = tickerText;
		this.notification.setLatestEventInfo(this, title, text, this.pendingIntent);
		this.notificationManager.notify(0, this.notification);
	}

	/**
	 * Compares case-insensitively against every installed package name and returns false when none
	 * match.
	 */
	boolean isInstalled(String packageName) {
		new StringBuilder("InstalledPackages = ").append(packageName);
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.responseUrl = getIntent().getExtras().getString("responseURL");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.self = this;
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(this.relativeParams);
		layout.setGravity(android.view.Gravity.CENTER);

		RelativeLayout lay = new RelativeLayout(this);
		lay.setLayoutParams(this.relativeParams);
		lay.setGravity(android.view.Gravity.CENTER);

		TextView progressText = new TextView(this);
		progressText.setGravity(android.view.Gravity.CENTER);
		progressText.setTextColor(Color.BLACK);
		progressText.setVisibility(LinearLayout.VISIBLE);
		lay.addView(progressText);

		ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(layoutParams);
		progressBar.setVisibility(LinearLayout.VISIBLE);
		this.webView = new WebView(this);
		this.webView.setLayoutParams(new LinearLayout.LayoutParams(
				(ViewGroup.MarginLayoutParams) this.fullParams));

		// Feature pages get a transparent background, any other URL gets the theme colour, and a
		// null URL keeps the default.
		if (responseUrl != null) {
			if(responseUrl.contains("featureva")) {
				this.webView.setBackgroundColor(Color.TRANSPARENT);
			}else {
				this.webView.setBackgroundColor(Theme.webBackgroundColor);
			}
		}
		this.webView.getSettings().setAllowFileAccess(true);
		this.webView.getSettings().setJavaScriptEnabled(true);
		// Wall pages prefer cached content and reach the network only when nothing is cached.
		if ((responseUrl != null) && (responseUrl.contains("wallva"))) {
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		JuZiUrl url = new JuZiUrl(this.webView, this);
		this.webView.addJavascriptInterface(url, "juziwall");
		this.webView.loadUrl(this.responseUrl);
		new StringBuilder("weburl = ").append(this.responseUrl);
		this.webView.setVerticalScrollbarOverlay(true);
		this.webView.setWebViewClient(new PageWebViewClient(this, progressBar, progressText));

		this.webView.setWebChromeClient(new WebChromeClientImpl(this, progressText));
		this.webView.setDownloadListener(new WebDownloadListener(this));

		// The order of addView sets the stacking: web view at the bottom, then the spinner, then
		// the text layer.
		layout.addView(this.webView);
		layout.addView(progressBar);
		layout.addView(lay);

		this.setContentView(layout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 5, "刷新").setIcon(android.R.drawable.ic_input_get) .setOnMenuItemClickListener(new RefreshItemListener(this));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.webView != null) {
			this.webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back with history goes back a page only away from feature and wall pages and when
		// AdHelper.isAvailable is true; otherwise the activity closes. Back without history falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
			if (this.currentUrl != null) {
				// The & operator evaluates all three checks, including the AdHelper call, every
				// time.
				if (!this.currentUrl.contains("featureva")
						& !this.currentUrl.contains("wallva")
						& AdHelper.isAvailable(this)) {
					this.webView.goBack();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on each resume shows the page from its start rather than where the user left
		// it.
		if (this.responseUrl != null) {
			if(this.webView != null) {
				this.webView.loadUrl(this.responseUrl);
			}
		}
		// The update receiver registered after a download is removed once the user returns here,
		// and the field is cleared even if unregistering throws.
		if (DownloadManager.altReceiver != null) {
			try {
				unregisterReceiver(DownloadManager.altReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DownloadManager.altReceiver = null;
		}
	}
}
