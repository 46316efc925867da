package com.dradalio.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.IAlixPay;

import java.io.File;

/**
 * Shows a loading bar while pages load and a local page on errors, and handles the special ad-wall
 * URLs.
 */
final class WebPageClient extends WebViewClient {
	
	private final ProgressBar progressBar;
	private final TextView loadingText;
	private final Context context;
	
	WebPageClient(WebLayout wl, Context context, ProgressBar bar, TextView t) {
		layout = wl;
		this.context = context;
		progressBar = bar;
		loadingText = t;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		progressBar.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		progressBar.bringToFront();
		layout.currentUrl = url;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	// A click on the error page goes to a closejzimg.rar URL, which shouldOverrideUrlLoading
    	// turns into closing the offers.
    	String data = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
        "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
        "<title>网络链接失败，请检查网络</title> <style type=\"text/css\">  body { margin-left: 0px; margin-top: 0px;margin-right: 0px;margin-bottom: 0px; font-family:\\5fae\\8f6f\\96c5\\9ed1, \\5b8b\\4f53;}" +
        " body,td,th {font-size: 12px;} </style></head><body onclick='document.location=\"http://i.adserver.example/closejzimg.rar\"'>" +
        "<div style=\" -moz-border-radius:15px; border-radius:15px; border:3px solid #A2A2A2; margin:10px; background:#4e4e4e;\">" +
        "<div style=\"clear:both;\"></div><div style=\"font-size:20px; color:#FFF; font-weight:bold; text-align:center;\">" +
        "<p>网络链接失败，请检查网络</p></div></body> </html>";
    	layout.webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
    	super.onReceivedError(view, errorCode, description, failingUrl);

	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Any URL containing "wall" clears the cache first. The cache mode is then reset to normal
		// for every URL.
		if (url.contains("wall")) {
			view.clearCache(true);
		}
		layout.webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);

		// The backwall and closejzimg checks come before the payment prefix and "#juzi=" links, so
		// they win when a URL matches several.
		if (url.contains("/backwall.rar")) {
			layout.webView.goBack();
		} else if (url.contains("/closejzimg.rar")) {
			if(AppConnect.mr != null)
				AppConnect.mr.closeOffers();
		} else if (url.startsWith(JuziAdManager.idServerUrl + "/id/tt")) {
			// Takes the key after the last "key=", binds the pay service if not yet bound, and
			// signs and launches the order on a worker thread. Without the pay app, its plugin APK
			// is loaded instead.
			if (layout.isInstalled("com.alipay.android.app")) {
				String [] strKey = url.split("key=");
				String key = strKey[strKey.length-1];
				if (layout.mIAlixPay == null) {
					context.bindService(new Intent(IAlixPay.class.getName()),
							layout.mIAlixPayConnection, Context.BIND_AUTO_CREATE);
				}
				OrderSigner orderSigner = new OrderSigner(key);
				final String orderInfo = orderSigner.sign();
				
				new Thread(new PayLaunchTask(this, orderInfo, context)).start();
			} else {
				view.loadUrl(JuziAdManager.idServerUrl + "/upload/app/alipay_plugin231_0901.apk");
			}
		} else if(url.contains("#juzi=")) {
			// The text after the last "#juzi=" must be "package@clickId" with at least one "@".
			// For example, "#juzi=com.x@123" sets clickId "123" and checks "com.x".
			String [] linkParts = url.split("#juzi=");
			String juziValue = linkParts[linkParts.length-1];
			String [] packageAndClickId = juziValue.split("@");
			layout.clickId = packageAndClickId[(packageAndClickId.length-1)];
			if(layout.isInstalled(packageAndClickId[(packageAndClickId.length-2)])) {
				Toast.makeText(context.getApplicationContext(), "该程序你已经安装", 1000).show();
				
				File jdown = new File(AdHelper.getStoragePath() + "/JuZiAD/JuZiDown.db");
				DownloadDatabase jdowndb = new DownloadDatabase(jdown);
				// For an installed package, the click ID is queued under "act" only when
				// JuZiDown.db already knows it.
				if(jdowndb.lookup(layout.clickId) != null) {
					String queuedClickIds = jdowndb.getValue("act");
					if(queuedClickIds != null)
						queuedClickIds = queuedClickIds + "^" + layout.clickId;
					else
						queuedClickIds = layout.clickId;
					jdowndb.remove("act");
					jdowndb.insertRecord("act", 0, queuedClickIds, "0", "0", "0");
				}
				jdowndb.close();
			} else {
				view.loadUrl(url);
			}
		} else {
			if(url.contains("#juzi=")) {
				String [] linkParts = url.split("#juzi=");
				String juziValue = linkParts[linkParts.length-1];
				String [] packageAndClickId = juziValue.split("@");
				layout.clickId = packageAndClickId[(packageAndClickId.length-1)];
			}
			view.loadUrl(url);
		}
		// Returning true means the WebView never loads a URL by itself; every load goes through
		// the calls above.
		return true;
	}
	
	WebLayout layout;
}
