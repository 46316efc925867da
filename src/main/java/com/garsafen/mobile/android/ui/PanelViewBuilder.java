/*
 * Builds the payment panel's views and hands them to the panel message handler. The background
 * step of this AsyncTask does nothing. onPostExecute, on the main thread, wraps the WebView
 * created in the constructor in a transparent vertical LinearLayout, configures it and starts
 * loading the signed panel URL. It then posts the layout as message 1 and the WebView as message
 * 2. Cancelling the task stops both posts, and any exception is reported to the payment handler as
 * 307.
 */
package com.garsafen.mobile.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.payment.EnvConfig;
import app.payment.PaymentRequest;
import logging.AppLogger;
import signing.RequestSigner;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PanelViewBuilder extends AsyncTask {
    private View panelLayout;
    private ScreenDetails screenDetails;
    private String webcontentUrl;
    private WebView webView;
    private PaymentRequest transaction;
    private WeakReference<Context> contextReference;
    private Handler viewAnimatorHandler;
    private Handler paymentPanelHandler;

    /**
     * No work is done off the main thread; the task runs only so that buildPanel is reached
     * through onPostExecute on the main thread.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        return null;

    }

    @Override
    protected final void onPostExecute(Object result) {
        buildPanel();
    }

    public PanelViewBuilder(WeakReference<Context> contextReference,
                            Handler viewAnimatorHandler,
                            ScreenDetails screenDetails,
                            String webcontentUrl,
                            Handler paymentPanelHandler,
                            PaymentRequest transaction) {
        this.contextReference = contextReference;
        this.viewAnimatorHandler = viewAnimatorHandler;
        this.screenDetails = screenDetails;
        this.webcontentUrl = webcontentUrl;
        this.paymentPanelHandler = paymentPanelHandler;
        this.transaction = transaction;
        // The WebView exists from construction, and buildPanel later configures it and places it
        // in the layout.
        this.webView = new WebView(contextReference.get());
    }

    private String buildPanel() {
        try {

            final Context context = contextReference.get();
            // A context lost before this step cancels the task, and every later step then checks
            // isCancelled and is skipped.
            if (context == null && !isCancelled()) {
                cancel(true);
            }

            if (!isCancelled()) {
                LinearLayout view = new LinearLayout(context);
                view.setOrientation(LinearLayout.VERTICAL);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setBackgroundColor(Color.TRANSPARENT);
                configureWebView();
                // The WebView starts at the panel size from ScreenDetails; message 45 can later
                // change it through resizePanel.
                view.addView(webView, new ViewGroup.LayoutParams(screenDetails.getPanelWidth(), screenDetails.getPanelHeight()));
                panelLayout = view;
            }

            if (!isCancelled()) {
                viewAnimatorHandler.obtainMessage(1,
                        panelLayout).sendToTarget();
            }

            if (!isCancelled()) {
                viewAnimatorHandler.obtainMessage(2,
                        webView).sendToTarget();
            }


        } catch (Exception e) {
            Log.e("View Builder", "Boku Caught Exception", e);
            // The payment handler may be null, in which case the failure is only logged.
            if (paymentPanelHandler != null) {
                paymentPanelHandler.obtainMessage(307).sendToTarget();
            }
        }

        return null;
    }

    private void configureWebView() {
        // The WebViewClient and both script interfaces are all handed the same message handler
        // that receives messages 1 and 2.
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new PanelWebViewClient(contextReference, viewAnimatorHandler));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // These objects are exposed to page scripts under the names resizer and inputHandler.
        webView.addJavascriptInterface(new PanelResizer(viewAnimatorHandler, screenDetails), "resizer");
        webView.addJavascriptInterface(new PanelInputHandler(viewAnimatorHandler), "inputHandler");

        URL url = null;
        try {
            // The query parameters are the screen size, density and scaling, the device locale,
            // the web content credentials from EnvConfig, and the request's merchant, service,
            // carrier codes and country. RequestSigner.signRequest combines them with the base URL
            // into the URL string loaded below.
            final Map<String, String> params = new HashMap<>();
            params.put("width", Integer.toString(screenDetails.getWidth()));
            params.put("height", Integer.toString(screenDetails.getHeight()));
            params.put("density", Integer.toString(screenDetails.getDensity()));
            params.put("scaling", screenDetails.getScaling());
            params.put("locale", Locale.getDefault().toString());
            params.put("username", EnvConfig.getInstance().getWebcontentUsername());
            params.put("password", EnvConfig.getInstance().getWebcontentPassword());
            params.put("merchant-id", transaction.getMerchantId());
            params.put("service-id", transaction.getServiceId());
            params.put("mcc", transaction.getMcc());
            params.put("mnc", transaction.getMnc());
            params.put("country", transaction.getCountry());
            url = new URL(RequestSigner.signRequest(webcontentUrl, params, ""));
        } catch (MalformedURLException e) {
            AppLogger.error("View Builder", "Malformed url exception: " + e.toString());
        }

        final String panelUrl = url.toString();

        // The full url carries the credentials, so only the base url is logged.
        AppLogger.info("View Builder", "Payment panel loading url: " + webcontentUrl);
        webView.loadUrl(panelUrl);
        // A transparent WebView background lets the transparent layout and animator beneath show
        // through.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
