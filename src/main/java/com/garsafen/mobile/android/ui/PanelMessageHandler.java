/*
 * Runs the payment panel's view state machine on the looper it is given. Each message code does
 * one of three things: records a view built elsewhere, changes what the controller's ViewAnimator
 * shows, or drives the panel's WebView by loading javascript: URLs. It reads and writes the
 * package-private fields of PaymentPanelController (state, loadedCount, panelLayout, panelWebView,
 * initUrl, messagingJson) and reaches the controller only through a weak reference. Readiness
 * messages 1, 2, 4 and 5 lead to message 6, which shows the panel, and most view changes end by
 * posting 44. Errors and step results go to a separate payment handler.
 */
package com.garsafen.mobile.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.garsafen.mobile.android.InputValidator;
import handset.HandsetData;
import logging.AppLogger;

import java.lang.ref.WeakReference;

/**
 * The controller builds this handler on the main looper, so every case runs on the UI thread and
 * may touch views directly.
 */
final class PanelMessageHandler extends Handler {
    /**
     * The reference is weak so that queued or delayed messages, such as the one-second message 7,
     * do not keep the controller alive. Once the reference is cleared, every message is dropped
     * after a debug log.
     */
    private WeakReference<PaymentPanelController> viewReference;
    /**
     * The handler of the surrounding payment flow. It receives 115 (forwarded input), 116 (input
     * step concluded without a prompt) and 307 (any exception thrown while handling a message
     * here).
     */
    private Handler paymentHandler;

    public PanelMessageHandler(Looper looper, WeakReference<PaymentPanelController> viewHandlerReference, Handler paymentPanelHandler) {
        super(looper);
        viewReference = viewHandlerReference;
        paymentHandler = paymentPanelHandler;
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            if (viewReference == null) {
                AppLogger.debug("Boku View", "View Handler Reference Null");
                return;
            }

            final PaymentPanelController controller = viewReference.get();
            if (controller == null) {
                AppLogger.debug("Boku View", "View Handler Null");
                return;
            }

            switch (message.what) {
                // Messages 1, 2, 4 and 5 each add one to loadedCount, in any order. For example,
                // after 1, 2 and 5 the count is 3, and a following 4 lifts it to 4, which passes
                // the > 3 test and posts 6.
                case 1:
                    AppLogger.debug("Boku View","Panel view created.");
                    controller.panelLayout = (LinearLayout) message.obj;
                    controller.loadedCount++;
                    if (controller.loadedCount > 3) {
                        obtainMessage(6).sendToTarget();
                    }
                    return;

                case 2:
                    AppLogger.debug("Boku View","Panel web view created.");
                    controller.panelWebView = (WebView)message.obj;
                    controller.panelWebView.requestFocus(View.FOCUS_DOWN);
                    controller.panelWebView.setOnTouchListener(new TouchListener());
                    controller.loadedCount++;
                    if (controller.loadedCount > 3) {
                        obtainMessage(6).sendToTarget();
                    }
                    return;

                case 4:
                    AppLogger.debug("Boku View","Panel content loading complete.");
                    controller.loadedCount++;
                    if (controller.loadedCount > 3) {
                        obtainMessage(6).sendToTarget();
                    }
                    return;

                case 8:
                    AppLogger.debug("Boku View","Panel content loading failure.");
                    controller.handleLoadFailure();
                    return;

                case 5:
                    // The argument is spliced as raw script text into a handleMessaging call. It
                    // is only stored here, because message 5 may arrive before the WebView from
                    // message 2 exists; message 6 loads it.
                    controller.initUrl = "javascript: handleMessaging("+message.obj+");";
                    AppLogger.debug("Boku View", "Setting panel initialization url: "+controller.initUrl);
                    controller.loadedCount++;
                    if (controller.loadedCount >3) {
                        obtainMessage(6).sendToTarget();
                    }
                    return;

                case 6:
                    AppLogger.debug("Boku View","Payment panel ready.");
                    // A panel already moved to FINAL by message 41 or 43 is not reinitialised.
                    if (controller.state != PanelState.FINAL) {
                        controller.panelWebView.loadUrl(controller.initUrl);
                        controller.panelWebView.loadUrl("javascript: setBuyButtonEnabled(true);");
                        // The init script and the buy-button script are queued first, and the
                        // switch to the payment panel follows one second later.
                        sendMessageDelayed(obtainMessage(7), 1000L);
                    }
                    return;

                case 7:
                    // FINAL is checked again because 41 or 43 may have run during the one-second
                    // delay.
                    if (controller.state == PanelState.FINAL) {
                        return;
                    }
                    controller.state = PanelState.PAYMENT_PANEL;
                    // The layout params for the new state go to 31, which performs the actual view
                    // swap.
                    obtainMessage(31, controller.screenDetails.getLayoutParams(controller.state))
                            .sendToTarget();
                    return;

                case 21:
                    AppLogger.debug("Boku View","User pressed Buy.");
                    controller.handleBuyPressed();
                    return;

                case 22:
                    AppLogger.debug("Boku View","User pressed Wait.");
                    // Pressing Wait hands the screen over to the progress view through 32.
                    obtainMessage(32).sendToTarget();
                    return;

                case 23:
                    // The object is forwarded unchanged to the payment handler as 115.
                    paymentHandler.obtainMessage(115, message.obj).sendToTarget();
                    return;

                case 42:
                    AppLogger.debug("Boku View","Apply progress messaging.");
                    final String progressMessaging = (String)message.obj;
                    if (controller.progressView != null) {
                        controller.progressView.applyMessaging(progressMessaging);
                    }
                    // The messaging is stored even when no progress view exists, so that 32 builds
                    // the next progress view with the latest messaging.
                    controller.messagingJson = progressMessaging;
                    return;

                case 41:
                    AppLogger.debug("Boku View","Apply Boku panel messaging.");
                    // Final messaging is applied at most once; any later 41 or 43 finds FINAL and
                    // does nothing.
                    if (controller.state != PanelState.FINAL) {
                        final PanelState previousState = controller.state;
                        controller.state = PanelState.FINAL;
                        final String messagingJson = (String)message.obj;
                        AppLogger.debug("Boku View","Applying panel messaging via JSON: "+messagingJson);
                        controller.panelWebView.loadUrl("javascript: handleMessaging("+messagingJson+");");
                        // If the panel is already shown as the interruption dialog, only a resize
                        // is needed. From any other state the panel must first be put back in the
                        // animator with the FINAL layout params.
                        if (previousState != PanelState.PROGRESS_INTERRUPTION_DIALOG) {
                            obtainMessage(31, controller.screenDetails.getLayoutParams(controller.state)).sendToTarget();
                        } else {
                            obtainMessage(44).sendToTarget();
                        }
                    }
                    return;

                case 43:
                    AppLogger.debug("Boku View","Apply native dialog messaging.");
                    if (controller.state != PanelState.FINAL) {
                        controller.state = PanelState.FINAL;
                        // Cancelling the builder keeps a panel that is still being built from
                        // posting its views.
                        controller.builderTask.cancel(true);
                        final NativeDialogConfig config = (NativeDialogConfig) message.obj;
                        final Context context = controller.contextReference.get();
                        if (context != null) {
                            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                            alertBuilder.setTitle(config.getTitle());
                            alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                            alertBuilder.setMessage(config.getMessage());
                            // The dialog cannot be cancelled, so its button is the only way out;
                            // it terminates the transaction through 50.
                            alertBuilder.setCancelable(false);
                            alertBuilder.setPositiveButton(config.getButtonLabel(), new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int id) {
                                    obtainMessage(50, TerminationReason.TRANSACTION_TERMINATION).sendToTarget();
                                }
                            });
                            // The dialog is shown through 34 so that the animator is emptied
                            // first.
                            obtainMessage(34, alertBuilder.create()).sendToTarget();
                        } else {
                            // Without a context no dialog can be built, so the transaction ends at
                            // once.
                            obtainMessage(50, TerminationReason.TRANSACTION_TERMINATION).sendToTarget();
                        }
                    }
                    return;

                case 32:
                    AppLogger.debug("Boku View","View change - Progress");
                    controller.state = PanelState.PROGRESS;
                    final Context context = controller.contextReference.get();
                    // If the context is gone, whatever progressView already held is reused.
                    if (context != null) {
                        controller.progressView = HandsetData.create(context,
                                controller.messagingJson,
                                controller.screenDetails,
                                controller.getTheme());
                    }
                    controller.beginViewChange();
                    // The animator holds one view at a time, so it is emptied before the progress
                    // view is added.
                    controller.viewAnimator.removeAllViews();
                    controller.configureProgressView();
                    controller.viewAnimator.addView(controller.progressView.getView());
                    // The hidden panel is switched to the two-button dialog messaging type while
                    // the progress view is shown.
                    controller.panelWebView.loadUrl(
                            "javascript: setMessagingType(\"" + MessagingType.TwoButtonDialog + "\");");
                    return;

                case 33:
                    AppLogger.debug("Boku View","View change - Panel dialog");
                    controller.panelWebView.loadUrl(
                            "javascript: setMessagingType(\"" + MessagingType.TwoButtonDialog + "\");");
                    // Reached when back is pressed during progress. The panel returns as a dialog,
                    // using the layout params of PROGRESS_INTERRUPTION_DIALOG.
                    controller.state = PanelState.PROGRESS_INTERRUPTION_DIALOG;
                    obtainMessage(31, controller.screenDetails.getLayoutParams(controller.state)).sendToTarget();
                    return;

                case 31:
                    AppLogger.debug("Boku View","View change - Boku Panel");
                    controller.beginViewChange();
                    controller.viewAnimator.removeAllViews();
                    // Null params fall back to the animator's default layout for the panel.
                    ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) message.obj;
                    if (layoutParams != null) {
                        controller.viewAnimator.addView(controller.panelLayout, layoutParams);
                    } else {
                        controller.viewAnimator.addView(controller.panelLayout);
                    }
                    // The page is then asked to handle a resize in its new container.
                    obtainMessage(44).sendToTarget();
                    return;

                case 35:
                    AppLogger.debug("Boku View","View change - Input Prompt Dialog");
                    // The previous state decides below whether the panel must be brought back on
                    // screen.
                    final PanelState stateReference = controller.state;
                    controller.state = PanelState.INPUT_PROMPT_DIALOG;

                    final InputPrompt inputConfig = (InputPrompt)message.obj;
                    if (inputConfig == null) {
                        AppLogger.debug("Boku View","Input action configuration not available, concluding step.");
                        // A missing or invalid prompt configuration is reported as 116 and no
                        // prompt is shown, but the state has already become INPUT_PROMPT_DIALOG.
                        paymentHandler.obtainMessage(116).sendToTarget();
                        return;
                    }

                    final String inputType = inputConfig.getType();
                    final String inputLabel = inputConfig.getLabel();
                    final String inputHint = inputConfig.getHint();
                    final String inputPattern = inputConfig.getPattern();
                    if (InputValidator.isInvalid(inputType)) {
                        AppLogger.debug("Boku View","Invalid input action configuration, concluding step.");
                        paymentHandler.obtainMessage(116).sendToTarget();
                        return;
                    }

                    // Each argument goes through escapeJavaScriptString, so quotes or backslashes
                    // in the configuration cannot end the string literal early.
                    String javascript = "javascript: promptInput(" + "\"" + escapeJavaScriptString(inputType) + "\", " + "\"" + escapeJavaScriptString(inputLabel) + "\", " + "\"" + escapeJavaScriptString(inputHint) + "\", " + "\"" + escapeJavaScriptString(inputPattern) + "\")";
                    AppLogger.debug("Boku View","Initializing input prompt: " + javascript);
                    controller.panelWebView.loadUrl(javascript);
                    // Coming from the progress view, the panel is not in the animator, so it is
                    // re-added with the state-less getLayoutParams(). Otherwise the panel is
                    // already shown and only needs a resize.
                    if (stateReference == PanelState.PROGRESS) {
                        obtainMessage(31, controller.screenDetails.getLayoutParams()).sendToTarget();
                    } else {
                        obtainMessage(44).sendToTarget();
                    }
                    return;

                case 36:
                    // Messages 36 and 37 toggle between the prompt and error dialogs and are
                    // ignored in any other state, so a stray toggle cannot pull the panel out of
                    // progress or FINAL.
                    if (controller.state == PanelState.INPUT_PROMPT_DIALOG) {
                        AppLogger.debug("Boku View","View change - Toggle to Input Error Dialog");
                        controller.state = PanelState.INPUT_ERROR_DIALOG;
                        controller.panelWebView.loadUrl(
                                "javascript: setMessagingType(\"" + MessagingType.InputErrorDialog + "\");");
                        obtainMessage(44).sendToTarget();
                    }
                    return;

                case 37:
                    if (controller.state == PanelState.INPUT_ERROR_DIALOG) {
                        AppLogger.debug("Boku View","View change - Toggle to Input Prompt Dialog");
                        controller.state = PanelState.INPUT_PROMPT_DIALOG;
                        controller.panelWebView.loadUrl(
                                "javascript: setMessagingType(\"" + MessagingType.InputPromptDialog + "\");");
                        obtainMessage(44).sendToTarget();
                    }
                    return;

                case 34:
                    AppLogger.debug("Boku View","View change - Native Dialog");
                    controller.beginViewChange();
                    controller.viewAnimator.removeAllViews();
                    final AlertDialog dialog = (AlertDialog) message.obj;
                    // The dialog opens in its own window, and the animator stays empty behind it.
                    dialog.show();
                    return;

                case 50:
                    AppLogger.debug("Boku View","ViewChange - Finish");
                    // The builder is cancelled first so it posts no more views into a handler that
                    // is shutting down.
                    controller.builderTask.cancel(true);
                    // Every message code this handler handles is dropped from the queue, including
                    // a delayed 7 and further 50s, so nothing runs against the torn-down views.
                    this.removeMessages(1);
                    this.removeMessages(2);
                    this.removeMessages(4);
                    this.removeMessages(5);
                    this.removeMessages(6);
                    this.removeMessages(7);
                    this.removeMessages(8);
                    this.removeMessages(21);
                    this.removeMessages(22);
                    this.removeMessages(23);
                    this.removeMessages(31);
                    this.removeMessages(32);
                    this.removeMessages(33);
                    this.removeMessages(34);
                    this.removeMessages(35);
                    this.removeMessages(36);
                    this.removeMessages(37);
                    this.removeMessages(41);
                    this.removeMessages(42);
                    this.removeMessages(43);
                    this.removeMessages(44);
                    this.removeMessages(45);
                    this.removeMessages(50);
                    controller.beginViewChange();
                    controller.viewAnimator.removeAllViews();
                    // The WebView is still null if termination comes before message 2.
                    if (controller.panelWebView != null) {
                        controller.panelWebView.destroy();
                    }
                    // The subclass decides how the flow ends. The reason comes from the sender,
                    // for example a back-key press or the native dialog button.
                    controller.handleTermination((TerminationReason) message.obj);
                    return;

                case 44:
                    // Calls the page's handleResizeRequest(). Message 45 carries a size to apply.
                    controller.panelWebView.loadUrl(
                            "javascript: handleResizeRequest();");
                    return;

                case 45:
                    final PanelSize panelSize = (PanelSize) message.obj;
                    AppLogger.debug("Boku View","Executing panel resize to: " + panelSize.getWidth() + "x" + panelSize.getHeight());
                    // resizePanel sets both the WebView and its containing layout to this width
                    // and height.
                    controller.resizePanel(panelSize.getWidth(), panelSize.getHeight());
                    return;

                default:
                    Log.w("Boku View", "Unknown AnimatorHandler message: " + message.what);
            }
        } catch (Exception uncaughtException) {
            Log.d("Boku View", "Uncaught Throwable", uncaughtException);
            paymentHandler.obtainMessage(307).sendToTarget();
        }
    }

    private static String escapeJavaScriptString(String value) {
        if (value == null) {
            return "null";
        }
        final StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == ' ') {
                builder.append(ch);
            } else {
                final String hex = Integer.toHexString(ch);
                builder.append("\\u");
                for (int pad = hex.length(); pad < 4; pad++) {
                    builder.append('0');
                }
                builder.append(hex);
            }
        }
        return builder.toString();
    }
}
