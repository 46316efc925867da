package boku.verify;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.payment.PaymentRequest;

import com.garsafen.mobile.android.PaymentPanelActivity;
import com.garsafen.mobile.api.ClientState;

import status.VerifyResponse;

import prepare.PrepareResponse;

import result.ActivityResponse;

import http.HttpHandler;

import logging.AppLogger;

import java.lang.ref.WeakReference;

/**
 * A Task which polls the server to verify the transaction at a specified time
 * interval.
 */
public final class VerifyRunner implements Runnable
{
    /**
     * Reference to the PaymentPanelActivity that created this VerifyRunner.
     * Polling stops once it is gone.
     */
    private WeakReference<PaymentPanelActivity> activityRef;

    /**
     * Reference to the Handler via which state change messages will be sent.
     */
    private Handler handler;

    /**
     * Reference to the HttpHandler which will be used to send the verify
     * requests.
     */
    private HttpHandler httpHandler;

    /**
     * Reference to the signed PaymentRequest object.
     */
    private PaymentRequest verifyTransaction;

    /**
     * Reference to the PrepareResponse object in order to extract retry delays
     * and interval attempts.
     */
    private PrepareResponse prepareResponse;

    /**
     * Creates a new VerifyRunner instance and acquires a reference to the
     * Activity which is creating it (so that it may send messages back to the
     * UI).
     * @param activity the Activity which instantiates this instance
     * @param handler the Handler which will receive the
     * VerifyResponse message
     * @param http the HttpHandler which will be used to send the HTTP
     * request
     * @param trx the PaymentRequest object
     * @param prepareResponse the PrepareResponse holding the retry settings
     */
    public VerifyRunner(PaymentPanelActivity activity,
            Handler handler, HttpHandler http,
            PaymentRequest trx, PrepareResponse prepareResponse)
    {
        this.activityRef = new WeakReference<PaymentPanelActivity>(
                activity);

        this.handler = handler;
        this.httpHandler = http;
        this.verifyTransaction = trx;
        this.prepareResponse = prepareResponse;
    }

    /**
     * Polls until the status is neither NOTSTARTED nor INPROGRESS, then ends.
     */
    @Override
    public final void run()
    {
        try
        {
            // Obtain the number of retry attempts as specified in PrepareResponse.
            Integer retryCount = Integer.parseInt(prepareResponse
                    .getRetryCount());

            // Obtain the amount of time to wait until next retry attempt
            // as specified in PrepareResponse.
            Integer retryIntervalMillis = Integer
                    .parseInt(prepareResponse.getRetryIntervalSeconds()) * 1000;

            // Checked only once, so polling continues after the activity is gone.
            PaymentPanelActivity activity = this.activityRef.get();

            // the activity is no longer around, nothing to do
            if (activity == null || this.handler == null
                    || this.verifyTransaction == null
                    || this.httpHandler == null || this.prepareResponse == null)
            {
                return;
            }

            long startTime = System.currentTimeMillis();
            String url = null;
            VerifyResponse response = null;
            // If the status is null, 306 is sent in the loop and then this condition ends it.
            while (response == null
                    || response.getStatus() == ClientState.NOTSTARTED
                    || response.getStatus() == ClientState.INPROGRESS)
            {
                // A new signature is made on every pass.
                url = this.verifyTransaction.createProgressUrl();
                AppLogger.info("Verify Transaction", "url: " + url);
                AppLogger.debug("Verify Transaction", "Time Passed: "
                        + (System.currentTimeMillis() - startTime));

                ActivityResponse httpResponse = this.httpHandler.executeVerify(url);

                // We add 1 second to the interval wait on each pass while it
                // is at most 7 seconds.
                if (retryIntervalMillis <= 7000)
                {
                    retryIntervalMillis = retryIntervalMillis
                            + 1000;
                }

                // a null response from the HttpHandler means a problem
                // with the network
                if (httpResponse == null)
                {
                    // Only network failures count, and the count is never reset. With "3", the
                    // third failure cancels; with "0" or "1", the first does.
                    retryCount = retryCount - 1;
                    AppLogger.debug("Verify Transaction",
                            "Network Error while verifying transaction - will retry "
                                    + (retryCount + 1) + " more times");

                    if (retryCount <= 0)
                    {
                        // network error - cancel.
                        this.handler
                                .obtainMessage(301)
                                .sendToTarget();

                        return;
                    }
                }
                // any response other than the expected response obtained from
                // the server is a protocol violation.
                else if (!(httpResponse instanceof VerifyResponse))
                {
                    // protocol violation - cancel
                    this.handler
                            .obtainMessage(306)
                            .sendToTarget();

                    return;
                }
                else
                {
                    Message m = null;

                    // downcast to the verify response
                    response = (VerifyResponse) httpResponse;

                    // post the VerifyResponse message to the UI thread for
                    // processing. This is done via the Message mechanism to
                    // facilitate switching to the different panel elements.
                    if (response.getStatus() != null)
                    {
                        switch (response.getStatus())
                        {
                        // SUCCESS sends 111 and ends polling; INPROGRESS and NOTSTARTED send 110
                        // and keep polling; any other status sends 306 and ends it.
                        case SUCCESS:
                            m = this.handler
                                    .obtainMessage(
                                            111,
                                            response);
                            break;
                        case INPROGRESS:
                        case NOTSTARTED:
                            m = this.handler
                                    .obtainMessage(
                                            110,
                                            response);
                            break;
                        default:
                            m = this.handler
                                    .obtainMessage(
                                            306,
                                            response);
                        }
                    }
                    else
                    {
                        // server did not give us a status response - this is a
                        // protocol violation.
                        m = this.handler
                                .obtainMessage(306,
                                        response);

                    }

                    m.sendToTarget();

                    // Override the network polling interval if applicable.
                    if (response.getDelayOverride() != null)
                    {
                        // The override is used as milliseconds, and it still grows by 1000 on
                        // later passes while it is at most 7000.
                        retryIntervalMillis = response.getDelayOverride();
                    }
                }

                // Wait before the next poll.
                try
                {
                    // Also runs after a final status, so the thread sleeps once more before it
                    // ends.
                    Thread.sleep(retryIntervalMillis);
                }
                catch (InterruptedException e)
                {
                    AppLogger.info("Verify Transaction",
                            "Transaction verification interrupted - exiting");

                    // terminate verification.
                    return;
                }
            }

        }
        catch (Exception ex)
        {
            Log.e("Verify Transaction", "Uncaught Exception", ex);

            if (this.handler != null)
            {
                // unknown error - terminate
                this.handler.obtainMessage(
                        307)
                        .sendToTarget();
            }
        }
    }
}
