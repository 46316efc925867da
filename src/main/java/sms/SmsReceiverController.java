/*
 * Builds a BroadcastReceiver for SMS-received intents that decodes each PDU, joins the parts per
 * originating address in arrival order, and checks each joined message's sender. Each message
 * whose sender matches the awaited set is posted to the handler as 107 with an SmsMessage. A
 * static reflective instantiate helper logs a warning and returns null on any failure.
 */
package sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import logging.AppLogger;

import protocol.SmsMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Watches incoming SMS for the MTs the opt-in waits for: a message from one of the senders goes
 * to the payment activity's handler (107); the parts of a long message are joined first.
 */
public final class SmsReceiverController
{
    private static final String TAG = "Sms Receiver";

    private final int sdkVersion;
    private final Handler handler;
    private final Set<String> senders;

    public SmsReceiverController(int sdkVersion, Handler handler, Set<String> senders)
    {
        this.sdkVersion = sdkVersion;
        this.handler = handler;
        this.senders = senders;
    }

    public BroadcastReceiver createReceiver()
    {
        return new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Bundle extras = intent.getExtras();
                // An intent without extras or without a "pdus" array produces nothing.
                Object[] pdus = extras != null ? (Object[]) extras.get("pdus") : null;
                if (pdus == null)
                {
                    return;
                }
                String format = intent.getStringExtra("format");
                Map<String, StringBuilder> bodies = new LinkedHashMap<String, StringBuilder>();
                for (Object pdu : pdus)
                {
                    // The format-aware createFromPdu is used only when sdkVersion is 23 or above
                    // and the intent carries a format. Otherwise the single-argument form is used.
                    android.telephony.SmsMessage part = (sdkVersion >= 23 && format != null)
                            ? android.telephony.SmsMessage.createFromPdu((byte[]) pdu, format)
                            : android.telephony.SmsMessage.createFromPdu((byte[]) pdu);
                    // Parts that fail to decode are skipped, and the rest are still joined.
                    if (part == null)
                    {
                        continue;
                    }
                    String sender = part.getOriginatingAddress();
                    // Parts are grouped by sender, so three PDUs from one address yield a single
                    // body. The LinkedHashMap keeps senders in the order their first part arrived.
                    StringBuilder body = bodies.get(sender);
                    if (body == null)
                    {
                        body = new StringBuilder();
                        bodies.put(sender, body);
                    }
                    body.append(part.getMessageBody());
                }
                for (Map.Entry<String, StringBuilder> message : bodies.entrySet())
                {
                    // Only whole, joined messages are matched, so a sender's parts are posted once
                    // as a single 107.
                    if (isAwaited(message.getKey()))
                    {
                        handler.obtainMessage(107, new SmsMessage(message.getKey(), message.getValue().toString()))
                                .sendToTarget();
                    }
                }
            }
        };
    }

    /**
     * A sender matches a target when it equals the target or ends with it, so "+3612345" matches
     * "12345". A null sender never matches, and null targets are skipped.
     */
    private boolean isAwaited(String sender)
    {
        if (sender == null)
        {
            return false;
        }
        for (String target : senders)
        {
            if (target != null && (sender.equals(target) || sender.endsWith(target)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return a new instance of the named class, or null when it cannot be made
     */
    @SuppressWarnings("unchecked")
    public static <T> T instantiate(String className)
    {
        try
        {
            // The class needs a public no-argument constructor. The cast is unchecked, so a class
            // of the wrong type surfaces only where the caller uses the result.
            return (T) Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            // Every exception is logged as a warning and turned into a null result.
            AppLogger.warn(TAG, "Cannot instantiate " + className + ": " + e);
            return null;
        }
    }
}
