package messaging;

import android.net.UrlQuerySanitizer;
import android.os.Handler;

import org.json.JSONObject;

import com.garsafen.mobile.android.ui.NativeDialogConfig;
import com.garsafen.mobile.android.ui.PaymentPanelCallbacks;

import signing.RequestSigner;

import java.util.Map;

/**
 * Hands texts to the panel as JSON, their values sanitized: the first texts initialise the panel
 * page (5); later ones update the progress text (42) when they carry PROGRESS_MESSAGE, else they
 * are the final page (41), or a native dialog (43) while the page is not ready.
 */
public final class MessagingDispatcher
{
    private final PaymentPanelCallbacks panel;
    private final Handler handler;
    private final UrlQuerySanitizer.IllegalCharacterValueSanitizer sanitizer;

    public MessagingDispatcher(PaymentPanelCallbacks panel, Handler handler,
            UrlQuerySanitizer.IllegalCharacterValueSanitizer sanitizer)
    {
        this.panel = panel;
        this.handler = handler;
        this.sanitizer = sanitizer;
    }

    public void applyMessaging(Map<String, RequestSigner> messaging)
    {
        // The first texts are sent even when the map is empty, as "{}".
        handler.obtainMessage(5, toJson(messaging)).sendToTarget();
    }

    public void applyMessagingUpdate(Map<String, RequestSigner> messaging)
    {
        // An empty update sends nothing at all, not even a dialog.
        if (messaging.isEmpty())
        {
            return;
        }
        // Until the page is ready, texts go to a native dialog. A missing key gives a null text
        // there.
        if (panel.isNotReady())
        {
            handler.obtainMessage(43, new NativeDialogConfig(text(messaging, "DIALOG_HEADER"),
                    text(messaging, "DIALOG_BODY"), text(messaging, "DIALOG_BUTTON1"))).sendToTarget();
        }
        else if (messaging.containsKey("PROGRESS_MESSAGE"))
        {
            handler.obtainMessage(42, toJson(messaging)).sendToTarget();
        }
        else
        {
            handler.obtainMessage(41, toJson(messaging)).sendToTarget();
        }
    }

    /**
     * Null when the key is absent or maps to null.
     */
    private static String text(Map<String, RequestSigner> messaging, String key)
    {
        RequestSigner entry = messaging.get(key);
        return entry != null ? entry.getDialogText() : null;
    }

    private String toJson(Map<String, RequestSigner> messaging)
    {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, RequestSigner> entry : messaging.entrySet())
        {
            String value = entry.getValue() != null ? entry.getValue().getDialogText() : null;
            try
            {
                // A missing text becomes "" so that the key still reaches the page. Present texts
                // are always passed through the sanitizer first.
                json.put(entry.getKey(), value != null ? sanitizer.sanitize(value) : "");
            }
            catch (org.json.JSONException e)
            {
                // a null key: left out
            }
        }
        return json.toString();
    }
}
