/*
 * Owns the payment panel's on-screen state and is the object the payment flow calls into. The
 * constructor shows a progress view built from the session's messaging and creates the panel
 * message handler on the main looper. It also starts the PanelViewBuilder, whose messages fill in
 * panelLayout and panelWebView. The handler then reads and updates the package-private fields here
 * as the panel moves between PanelState values. Back-key, client-action and input callbacks post
 * messages to that handler rather than changing views themselves. Subclasses supply what happens
 * on buy, termination, load failure and before each view change.
 */
package com.garsafen.mobile.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import prepare.ClientAction;
import app.payment.PaymentRequest;
import app.payment.SessionInfo;
import device.DeviceProfileBuilder;
import handset.HandsetData;
import handset.PanelConfig;
import logging.AppLogger;
import messaging.MessagingDispatcher;
import progress.ProgressView;
import signing.RequestSigner;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class PaymentPanelController implements PaymentPanelCallbacks {
    private DisplayMetrics displayMetrics;
    private Handler handler;
    private final PaymentRequest transaction;
    /**
     * Cancelled by messages 43 and 50 so that a late build posts nothing.
     */
    AsyncTask<String, String, String> builderTask;
    private MessagingDispatcher messagingDispatcher;
    /**
     * The current progress view, replaced by message 32 and given new messaging by 42. It is null
     * until 32 runs, because the constructor's view is not stored here.
     */
    ProgressView progressView;
    /**
     * Counts readiness messages 1, 2, 4 and 5; the panel is shown once the count passes 3.
     */
    int loadedCount;
    LinearLayout panelLayout;
    WebView panelWebView;
    /**
     * The script URL built by message 5 and loaded by message 6.
     */
    String initUrl;
    ScreenDetails screenDetails;
    ViewAnimator viewAnimator;
    WeakReference<Context> contextReference;

    /**
     * One sanitizer shared by every controller and passed to the messaging dispatcher.
     */
    private static final UrlQuerySanitizer.IllegalCharacterValueSanitizer urlSanitizer =
            new UrlQuerySanitizer.IllegalCharacterValueSanitizer(1013);
    /**
     * SPLASH means the panel has not yet been shown; isNotReady and the back key both act on it.
     */
    PanelState state = PanelState.SPLASH;
    /**
     * The latest progress messaging, used whenever message 32 rebuilds the progress view.
     */
    String messagingJson;


    public PaymentPanelController(WeakReference<Context> contextReference, DisplayMetrics displayMetrics, SessionInfo sessionInfo, String webcontentUrl, Handler paymentPanelHandler, PaymentRequest transaction) {
        this.contextReference = contextReference;
        this.displayMetrics = displayMetrics;
        this.loadedCount = 0;
        this.transaction = transaction;

        final Context context = this.contextReference.get();
        this.viewAnimator = new ViewAnimator(context);
        this.viewAnimator.setBackgroundColor(Color.TRANSPARENT);

        // The handler holds this controller only weakly and runs on the main looper, so posts from
        // any thread are handled on the UI thread.
        this.handler = new PanelMessageHandler(context.getMainLooper(), new WeakReference(this), paymentPanelHandler);

        final DisplayMetrics metrics = this.displayMetrics;
        // Build.VERSION.SDK is the API level as a string and is parsed to an int here.
        final DeviceProfileBuilder profileBuilder = new DeviceProfileBuilder(Integer.valueOf(android.os.Build.VERSION.SDK).intValue());
        // Takes the shorter screen side, so a 1080x1920 display gives 1080 in either orientation.
        final int deviceDimen = (metrics.widthPixels < metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
        this.screenDetails = ScreenDetails.create(profileBuilder.build().withMetrics(metrics), deviceDimen);
        AppLogger.debug("Boku View", "Providing screen details for " + this.screenDetails + " device.");

        // The first view shown is a progress view with the default theme; it is not kept in
        // progressView.
        final ProgressView initialProgressView = HandsetData.create(context, sessionInfo.getMessagingJson(), this.screenDetails, PanelConfig.DEFAULT);
        this.viewAnimator.addView(initialProgressView.getView());

        this.messagingDispatcher = new MessagingDispatcher(this, this.handler, urlSanitizer);
        this.messagingJson = sessionInfo.getMessagingJson();

        // The builder needs the handler created above, and its views arrive later as messages 1
        // and 2.
        this.builderTask = new PanelViewBuilder(this.contextReference, handler, this.screenDetails, webcontentUrl, paymentPanelHandler, transaction);
        this.builderTask.execute("");
    }

    protected abstract void handleBuyPressed();
    protected abstract void handleTermination(TerminationReason reason);
    protected abstract void beginViewChange();
    protected abstract void configureProgressView();
    protected abstract void handleLoadFailure();

    @Override
    public final View getView() {
        return viewAnimator;
    }

    /**
     * ViewAnimator is a FrameLayout, so the panel inside it takes FrameLayout params, while the
     * WebView sits in a LinearLayout and takes LinearLayout params. Both get the same width and
     * height, and both views must already have arrived.
     */
    protected final void resizePanel(int width, int height) {
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(width, height);
        panelLayout.updateViewLayout(panelWebView, webViewParams);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(width, height);
        viewAnimator.updateViewLayout(panelLayout, panelParams);
    }

    /**
     * Returns false for the back key, after posting the message for the current state, and true
     * for any other key, which is otherwise ignored. Back ends the flow everywhere except
     * PROGRESS, which opens the interruption dialog, and INPUT_ERROR_DIALOG, which returns to the
     * prompt.
     */
    @Override
    public final boolean handleKeyEvent(int keyCode) {
        final boolean suppress;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            suppress = false;
            AppLogger.debug("Boku View","Caught back key during view state: " + state);
            switch (state) {
                case SPLASH:
                    //splash screen - exit completely
                    handler.obtainMessage(50, TerminationReason.USER_TERMINATION_PRE_OPTIN).sendToTarget();
                    break;
                case PROGRESS:
                    //progress view - show dialog
                    handler.obtainMessage(33).sendToTarget();
                    break;
                case PAYMENT_PANEL:
                    //payment panel - exit completely
                    handler.obtainMessage(50, TerminationReason.USER_TERMINATION_PRE_OPTIN).sendToTarget();
                    break;
                case PROGRESS_INTERRUPTION_DIALOG:
                    //progress interruption dialog - exit after opt-in
                    handler.obtainMessage(50, TerminationReason.USER_TERMINATION_POST_OPTIN).sendToTarget();
                    break;
                case INPUT_PROMPT_DIALOG:
                    //payment panel - exit completely
                    handler.obtainMessage(50, TerminationReason.USER_TERMINATION_PRE_OPTIN).sendToTarget();
                    break;
                case INPUT_ERROR_DIALOG:
                    //payment panel - convert to prompt dialog
                    handler.obtainMessage(37).sendToTarget();
                    break;
                case FINAL:
                    //final state - transaction complete and concluding
                    handler.obtainMessage(50, TerminationReason.TRANSACTION_TERMINATION).sendToTarget();
                    break;
                default:
                    Log.w("Boku View","Unknown view state setting: " + state);
                    break;
            }
        } else {
            suppress = true;
        }

        return suppress;
    }

    /**
     * Null maps are ignored; non-null ones go to the dispatcher, which was given this controller
     * and the message handler at construction.
     */
    @Override
    public final void applyMessaging(Map<String, RequestSigner> messaging) {
        if (messaging != null) {
            messagingDispatcher.applyMessaging(messaging);
        }
    }

    @Override
    public final void applyMessagingUpdate(Map<String, RequestSigner> messaging) {
        if (messaging != null) {
            this.messagingDispatcher.applyMessagingUpdate(messaging);
        }
    }

    /**
     * Returns true until the state has left SPLASH and message 2 has delivered the WebView.
     */
    @Override
    public final boolean isNotReady() {
        return (state == PanelState.SPLASH || panelWebView == null);
    }

    public final PanelConfig getTheme() {
        return transaction.getTheme();
    }

    /**
     * Null actions and types starting with INPUT, in any letter case, leave the view alone; any
     * other action switches to progress. The state is set here as well as in message 32, so
     * isNotReady and the back key see PROGRESS before that message runs.
     */
    @Override
    public final void handleClientAction(ClientAction nextClientAction) {
        if (null != nextClientAction) {
            final String nextClientActionName = nextClientAction.getType().toUpperCase();
            if (!nextClientActionName.startsWith("INPUT")) {
                state = PanelState.PROGRESS;
                handler.obtainMessage(32).sendToTarget();
            }
        }
    }

    /**
     * Handled by message 35, where a null prompt ends the input step without showing anything.
     */
    @Override
    public final void showInputPrompt(InputPrompt inputPrompt) {
        handler.obtainMessage(35, inputPrompt).sendToTarget();
    }

    /**
     * Message 36 has an effect only while the input prompt dialog is shown.
     */
    @Override
    public final void showInputError() {
        handler.obtainMessage(36).sendToTarget();
    }
}
