/*
 * RelativeLayout that hosts a full-size WebView pointed at the ID server, with a centered spinner
 * and a status text layer stacked over it. Each constructor builds the URL the same way, a path
 * chosen by that constructor followed by the Base64 of buildParams' JSON, and only then calls
 * setupViews, which reads the URL to choose the background and cache mode. It also holds the
 * Alipay binding state, the click id and the current URL for its web clients, along with helpers
 * for the download notification and installed-package checks.
 */
package com.dradalio.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.IAlixPay;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLayout extends RelativeLayout {
	Context context;
	WebView webView;
	NotificationManager notificationManager;
	PendingIntent pendingIntent;
	Notification notification;

	private LinearLayout.LayoutParams matchParams = 
		new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

	private LinearLayout.LayoutParams wrapParams = 
		new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);	

	private RelativeLayout.LayoutParams fillParams = 
		new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

	private String url;
	String currentUrl;
	String clickId = "0";
	protected IAlixPay mIAlixPay = null;
	protected ServiceConnection mIAlixPayConnection = new AlixPayServiceConnection(this);

	public WebLayout(Context context) {
		super(context);
		this.context = context;
		AppConnect.getInstance(context);					

		// Default wall URL: ID server, then "/adva/wallva/", then the encoded parameters; the
		// "wallva" part later turns on cache-first loading.
		url = JuziAdManager.idServerUrl
		+ "/adva/wallva/"
		+ Base64.encode(buildParams().toString().getBytes());
		setupViews(context);
	}

	public WebLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		String path = "http://schemas.android.com/apk/res/"
			+ context.getPackageName();
		String title = attrs.getAttributeValue(path, "content");

		AppConnect.getInstance(context);
					

		url = JuziAdManager.idServerUrl
		+ "/adva/wallva/"
		+ Base64.encode(buildParams().toString().getBytes());

		setupViews(context);
	}

	public WebLayout(Context context,String venueId) {
		super(context);
		this.context = context;
		AppConnect.getInstance(context);
								
	
			
		// With venueId "shop" the path is "/adva/shop/" before the encoded parameters; the venue
		// id is inserted as given.
		url = JuziAdManager.idServerUrl
		+ "/adva/"+venueId+"/"
		+ Base64.encode(buildParams().toString().getBytes());

		setupViews(context);
	}

	public WebLayout(Context context,String venueId,String spaceId) {
		super(context);
		this.context = context;	
		AppConnect.getInstance(context);	

		// Here spaceId takes the place of "adva", so spaceId "a" and venueId "b" give ".../a/b/"
		// followed by the encoded parameters.
		url = JuziAdManager.idServerUrl
		+ "/"+spaceId+"/"+venueId+"/"
		+ Base64.encode(buildParams().toString().getBytes());
	
		setupViews(context);
	}

	/**
	 * Returns {"data":{...}} with app, device, market, user data and network type fields; a
	 * JSONException keeps only what was added before it, and the outer object may then be empty.
	 */
	static JSONObject buildParams() {
		JSONObject json = new JSONObject();

		JSONObject issue = new JSONObject();
		try {
			issue.put("app_list_id", JuziAdManager.appId);
			issue.put("imei", JuziAdManager.deviceInfo.imei);

			issue.put("imsi", JuziAdManager.deviceInfo.imsi);
			issue.put("market_list_id", JuziAdManager.marketId);
			issue.put("usrdata",AppConnect.usrdate);
			issue.put("nettype", JuziAdManager.deviceInfo.netType);

			json.put("data", issue);
		} catch (JSONException e) {
		}

		return json;
	}

	Integer state = 0;

	/**
	 * Adds the WebView, the centered spinner and the text layer to one relative layout in that
	 * order, so each later view draws over the earlier ones.
	 */
	private void setupViews(Context context) {
		RelativeLayout base = new RelativeLayout(context);
		base.setLayoutParams(fillParams);
		base.setGravity(Gravity.CENTER);

		RelativeLayout web = new RelativeLayout(context);
		web.setLayoutParams(fillParams);
		web.setGravity(Gravity.CENTER);

		final TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.BLACK);
		t.setVisibility(View.VISIBLE);
		web.addView(t);

		ProgressBar progress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pars.addRule(RelativeLayout.CENTER_IN_PARENT);
		progress.setLayoutParams(pars);

		progress.setVisibility(View.VISIBLE);
		webView = new WebView(context);
		webView.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) matchParams));
		// A null url keeps the WebView's default background; "featureva" pages get a transparent
		// background so the layout behind them shows through.
		if (url != null) {
			if (url.contains("featureva")) {
				webView.setBackgroundColor(Color.TRANSPARENT);

			} else
				webView.setBackgroundColor(Theme.backgroundColor);
		}
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Only wall URLs load cache-first; every other page uses the default cache mode.
		if((url!=null)&&(url.contains("wallva"))){
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		JuZiUrl jzUrl = new JuZiUrl(webView, context);
		// Makes the JuZiUrl object available to page script as "juziwall"; JavaScript is turned on
		// just above so that pages can call it.
		webView.addJavascriptInterface(jzUrl, "juziwall");
		webView.loadUrl(url);

		webView.setVerticalScrollbarOverlay(true);

		webView.setWebViewClient(new WebPageClient(this, context, progress, t));
		webView.setWebChromeClient(new ProgressChromeClient(this, t));
		webView.setDownloadListener(new DownloadStarter(this, context));
		

		base.addView(webView);
		base.addView(progress);
		base.addView(web);
		
		this.addView(base);
	
	}

	// Shows a notification that opens the download manager screen
	void showNotification(String tickerText, String title, String text) {
		Intent intent = new Intent();
		intent.setClass(context, DownLing.class);
		// SINGLE_TOP reuses a DownLing screen that is already on top instead of opening another
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The notification always uses id 0, so each call replaces the previous notification
		// rather than adding another.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification();
		notification.icon = android.R.drawable.ic_menu_upload_you_tube;
		notification.tickerText = tickerText;
		notification.setLatestEventInfo(context, title, text, pendingIntent);
		notificationManager.notify(0, notification);
	}

	// Checks whether a package with the given name is installed
	boolean isInstalled(String packageName) {
		new StringBuilder("InstalledPackages = ").append(packageName);
		// Checks every installed package and compares names without regard to case; returns false
		// if none match.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}
	
}
