/*
 * Bridges panel events back into PaymentPanelActivity by reading and writing its package-private
 * fields, posting message codes to its handler and swapping window backgrounds. On termination it
 * replaces the activity's response through FinishResolver before finishing the activity.
 */
package com.garsafen.mobile.android;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import app.payment.PaymentRequest;
import app.payment.SessionInfo;

import task.WorkerThread;

import com.garsafen.mobile.android.ui.PaymentPanelController;
import com.garsafen.mobile.android.ui.TerminationReason;

import result.ActivityResponse;

import logging.AppLogger;

import java.lang.ref.WeakReference;

final class Callbacks extends PaymentPanelController {

	private PaymentPanelActivity activity;
	
    Callbacks(final PaymentPanelActivity activity,
    		final WeakReference<Context> activityRef,
    		final DisplayMetrics displayMetrics,
    		final SessionInfo localization,
    		final String mURL,
    		final Handler uiHandler,
    		final PaymentRequest transaction) {
        
    	super(activityRef, displayMetrics, localization, mURL, uiHandler, transaction);
    	this.activity = activity;
    }

	@Override
	public final void handleBuyPressed() {

         // Outside demo mode, 103 is MSG_TRX_PROCESSING in the activity's MessageHandler, which
         // starts the opt-in thread and countdown. In demo mode, a fixed success response and
         // transaction id are stored instead, and a WorkerThread is started with this object.
         if (!activity.transaction.isOfflineDemoMode()) {
        	 // start processing the transaction
        	 activity.uiHandler.obtainMessage(103).sendToTarget();
         } else {
        	
        	 activity.response = new ActivityResponse();
        	 activity.response.setResultCode(0);
        	 activity.response.setMessage("Success");
        	 activity.transaction.setTrxId("1234567890");
        	 
        	 activity.pollTimer = new WorkerThread(this);
        	 activity.pollTimer.start();
        }
	}

	@Override
	public final void handleTermination(final TerminationReason condition) {

		AppLogger.warn("Payment Panel", "ViewHandler finished under condition: " + condition);

		// The resolver receives the current response so that transaction-driven endings keep it;
		// finish() then copies the result into the returned Intent.
		FinishResolver finishResolver = new FinishResolver(activity.response);
		
		// set the finish message
		activity.response = finishResolver.resolveFinish(condition);
		activity.finish();
	}

	@Override
	public final void beginViewChange() {
		activity.getWindow().setBackgroundDrawable(activity.windowBackground);
	}

	@Override
	public final void configureProgressView() {
		activity.getWindow().setBackgroundDrawable(activity.dialogBackground);
	}

	/**
	 * 301 is MSG_NETWORK_ERROR, whose handler shows the network error texts, cancels pending work
	 * and broadcasts the result.
	 */
	@Override
	public final void handleLoadFailure() {
        // report a network error
        activity.uiHandler.obtainMessage(301).sendToTarget();
	}
    
}
