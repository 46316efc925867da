/*
 * WebViewClient for WebActivity that shows the spinner and title while a page loads, records the
 * current URL and swaps in an inline error page on failure. Navigation is routed by URL contents:
 * marker paths go back or close the activity, links under the ID server's /id/tt prefix start the
 * Alipay flow or load its plugin, and any other URL is loaded in place after an optional click id
 * is captured.
 */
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

import com.alipay.android.app.IAlixPay;

final class PageWebViewClient
	extends WebViewClient
{
	private final TextView titleView;
	private final ProgressBar progressBar;
	WebActivity activity;

	PageWebViewClient(WebActivity activity, ProgressBar progress, TextView title)
	{
		super();
		this.activity = activity;
		this.progressBar = progress;
		this.titleView = title;
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		this.progressBar.setVisibility(View.GONE);
		this.titleView.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		this.progressBar.setVisibility(View.VISIBLE);
		this.titleView.setVisibility(View.VISIBLE);
		this.progressBar.bringToFront();
		this.activity.currentUrl = url;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		String data = "<!DOCTYPE html PUBLIC "
			+ "\"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
			+ "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
			+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head> "
			+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
			+ "<title>网络链接失败，请检查网络</title> <style type=\"text/css\">  "
			+ "body { margin-left: 0px; margin-top: 0px;margin-right: 0px;margin-bottom: 0px; "
			+ "font-family:\\5fae\\8f6f\\96c5\\9ed1, \\5b8b\\4f53;} body,td,th {font-size: 12px;} "
			+ "</style></head><body onclick='document.location=\"http://ads.example/closejzimg.rar\"'>"
			+"<div style=\" -moz-border-radius:15px; border-radius:15px; border:3px solid #A2A2A2;"
			+" margin:10px; background:#4e4e4e;\"><div style=\"clear:both;\"></div>"
			+"<div style=\"font-size:20px; color:#FFF; font-weight:bold; text-align:center;\">"
			+"<p>网络链接失败，请检查网络</p></div></body> </html>";
		// Tapping the error page body navigates to an address ending in /closejzimg.rar, which
		// shouldOverrideUrlLoading turns into finishing the activity.
		this.activity.webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
	
		
		if(url.contains("wall"))
		{
			// Any URL containing "wall" clears the whole cache first, and then the cache mode is
			// reset to normal on every navigation, replacing any cache-first mode the view had.
			view.clearCache(true);
		}
		
		
		this.activity.webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		
		
		new StringBuilder("weburl = ").append(url);
		if (url.contains("/backwall.rar")) 
		{
			view.goBack();

		}else
		if (url.contains("/closejzimg.rar")) 
		{
			this.activity.finish();

		}
		else if ((url.startsWith(JuziAdManager.idServerUrl+"/id/tt")))
		{

			if (activity.isInstalled("com.alipay.android.app"))
			{
				String orderData = "";
						
				// The order data is whatever follows the last "key=", so ".../id/tt?a=1&key=XYZ"
				// gives "XYZ"; if there is no "key=", the whole URL is used.
				String[] url1 = url.split("key=");
				orderData = url1[url1.length-1];
			
				// The service is bound only if no interface is held yet; binding completes
				// asynchronously, so the signing thread may start before it connects.
				if (this.activity. mIAlixPay == null) {
					activity.bindService(new Intent(IAlixPay.class.getName()), 
					this.activity.mIAlixPayConnection, Context.BIND_AUTO_CREATE);
				}
				OrderSigner signer = new OrderSigner(orderData);
				final String info = signer.sign();
    			new Thread(new AlixPayTask(this, info)).start();
			
			} else {
				view.loadUrl(JuziAdManager.idServerUrl+"/upload/app/alipay_plugin231_0901.apk");
	
		      }

		}
		else  
		{
			if (url.contains("#juzi=")) 
			{
				String[] linkParts = url.split("#juzi=");
				// For "...#juzi=pkg@123" the fragment is split on "@" and its last piece, "123",
				// becomes the click id that WebDownloadListener passes on with downloads.
				String[] packageAndClickId = linkParts[linkParts.length-1].split("@");
				this.activity.clickId = packageAndClickId[packageAndClickId.length-1];
				
			}
			
			view.loadUrl(url);
		}
		// Returning true means the WebView never navigates by itself; every URL that is loaded
		// goes through an explicit loadUrl call above.
		return true;
	}

}
