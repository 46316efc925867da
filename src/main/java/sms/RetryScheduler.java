/*
 * Serialises MO sending on the given Looper. schedule posts MSG_SEND, and handleMessage counts the
 * attempt and sends either by SMS or, in test mode, by HTTP to the dummy MO URL on a separate
 * thread. Failures from the send-result broadcast, a thrown send, or a failed HTTP answer all
 * reach failed. failed either reposts MSG_SEND after the policy's delay or posts 303 to uiHandler.
 * cancel sets a flag that every step checks, drops queued messages and unregisters the broadcast
 * receiver.
 */
package sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import app.payment.EnvConfig;

import http.HttpHandler;

import logging.AppLogger;

import result.ActivityResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the opt-in's MOs: as SMS, or in test mode to the provider's dummy MO address. A failed MO
 * is sent again after the policy's delay; once its retries are used up the payment activity's
 * handler gets 303.
 */
public final class RetryScheduler extends Handler
{
    private static final String TAG = "Sms Scheduler";
    private static final String ACTION_SENT = "sms.RetryScheduler.SMS_SENT";
    private static final String EXTRA_ID = "mo-id";
    private static final int MSG_SEND = 1;
    private static final int MSG_FAILED = 2;

    private final Context context;
    private final RetryPolicy policy;
    private final SessionConfig config;
    private final Handler uiHandler;
    /**
     * Maps the id carried in each sent broadcast back to its MO, so a failure result can be
     * retried. An entry is removed when its result arrives or when the send throws.
     */
    private final Map<Integer, Mo> pending = new HashMap<Integer, Mo>();
    private int nextId;
    private BroadcastReceiver sentReceiver;
    /**
     * Volatile, so a cancel made on another thread is seen by handleMessage and failed on the
     * looper thread.
     */
    private volatile boolean cancelled;

    public RetryScheduler(Context context, Looper looper, RetryPolicy policy, SessionConfig config, Handler uiHandler)
    {
        super(looper);
        this.context = context;
        this.policy = policy;
        this.config = config;
        this.uiHandler = uiHandler;
    }

    /**
     * Sends an MO; may be called from any thread.
     */
    public void schedule(String destination, String msisdn, String body)
    {
        obtainMessage(MSG_SEND, new Mo(destination, msisdn, body)).sendToTarget();
    }

    /**
     * Drops the MOs still to be sent and stops listening for sent results.
     */
    public void cancel()
    {
        cancelled = true;
        removeMessages(MSG_SEND);
        removeMessages(MSG_FAILED);
        if (sentReceiver != null)
        {
            context.unregisterReceiver(sentReceiver);
            sentReceiver = null;
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // After cancel, any message that was already being delivered is ignored.
        if (cancelled)
        {
            return;
        }
        Mo mo = (Mo) msg.obj;
        if (msg.what == MSG_SEND)
        {
            // The same Mo object is reposted on retry, so attempts accumulates across sends,
            // including the first.
            mo.attempts++;
            if (config.isTestMode())
            {
                sendToDummyMo(mo);
            }
            else
            {
                sendSms(mo);
            }
        }
        else if (msg.what == MSG_FAILED)
        {
            failed(mo);
        }
    }

    private void sendSms(Mo mo)
    {
        // The receiver is registered on the first SMS send and reused for later ones until cancel
        // unregisters it.
        if (sentReceiver == null)
        {
            sentReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context c, Intent intent)
                {
                    // A missing extra yields -1 and an unknown id yields null; both are ignored. A
                    // successful send just drops its entry.
                    Mo sent = pending.remove(intent.getIntExtra(EXTRA_ID, -1));
                    if (sent != null && getResultCode() != Activity.RESULT_OK)
                    {
                        AppLogger.warn(TAG, "MO to " + sent.destination + " failed: " + getResultCode());
                        failed(sent);
                    }
                }
            };
            context.registerReceiver(sentReceiver, new IntentFilter(ACTION_SENT));
        }
        // Each send gets a fresh id, used as both the extra and the PendingIntent request code.
        // This keeps the one-shot intents of different MOs distinct.
        int id = nextId++;
        pending.put(id, mo);
        Intent sent = new Intent(ACTION_SENT);
        // setPackage limits the broadcast's delivery to this app's own components.
        sent.setPackage(context.getPackageName());
        sent.putExtra(EXTRA_ID, id);
        int flags = PendingIntent.FLAG_ONE_SHOT;
        // FLAG_IMMUTABLE is added only when the configured SDK version is 23 or above.
        if (config.getSdkVersion() >= 23)
        {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, id, sent, flags);
        AppLogger.debug(TAG, "Sending MO to " + mo.destination + " (attempt " + mo.attempts + ")");
        try
        {
            SmsManager.getDefault().sendTextMessage(mo.destination, null, mo.body, sentIntent, null);
        }
        catch (RuntimeException e)
        {
            AppLogger.warn(TAG, "MO not sent: " + e);
            // A send that throws gets no broadcast, so its pending entry is removed here and it
            // goes straight to the retry path.
            pending.remove(id);
            failed(mo);
        }
    }

    private void sendToDummyMo(final Mo mo)
    {
        // The HTTP call runs on its own thread. Only a failure comes back, as MSG_FAILED, so
        // failed then runs on the scheduler's looper.
        new Thread()
        {
            @Override
            public void run()
            {
                HttpHandler http = new HttpHandler("");
                Map<String, String> params = new HashMap<String, String>();
                params.put("destination", mo.destination);
                params.put("msisdn", mo.msisdn);
                params.put("body", mo.body);
                params.put("test-network", config.getTestNetwork());
                ActivityResponse response = http.execute(http.sign(EnvConfig.getInstance().getDummyMoUrl(), params));
                // A null response or a non-zero result code counts as failure. A success posts
                // nothing.
                if (response == null || response.getResultCode() != 0)
                {
                    obtainMessage(MSG_FAILED, mo).sendToTarget();
                }
            }
        }.start();
    }

    private void failed(Mo mo)
    {
        if (cancelled)
        {
            return;
        }
        // With a retry count of 3, failed reposts while attempts is 1 to 3. The fourth failed
        // attempt posts 303 instead, so an MO is sent at most four times.
        if (mo.attempts > policy.getRetryCount())
        {
            uiHandler.obtainMessage(303).sendToTarget();
        }
        else
        {
            // The retry goes through MSG_SEND, so handleMessage checks the cancelled flag and
            // increments attempts again.
            sendMessageDelayed(obtainMessage(MSG_SEND, mo), policy.getRetryDelay());
        }
    }

    /**
     * Holds one MO's destination, sender number and body together with its attempt count.
     */
    private static final class Mo
    {
        final String destination;
        final String msisdn;
        final String body;
        int attempts;

        Mo(String destination, String msisdn, String body)
        {
            this.destination = destination;
            this.msisdn = msisdn;
            this.body = body;
        }
    }
}
