package app.payment;

import org.json.JSONObject;

import signing.RequestSigner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The panel's own texts for the user's locale: the progress text shown before the provider's
 * texts arrive and the failure dialogs. The texts are English.
 */
public final class SessionInfo
{
    private final Locale locale;
    private final Map<String, String> texts = new HashMap<String, String>();

    /**
     * The texts are the same whatever locale is passed.
     */
    public SessionInfo(Locale locale)
    {
        this.locale = locale;
        texts.put("PROGRESS_MESSAGE", "Loading...");
        texts.put("PROCESSING_MESSAGE", "Processing your payment...");
        texts.put("ERROR_HEADER", "Payment Failed");
        texts.put("ERROR_DEFAULT", "The payment could not be completed.");
        texts.put("ERROR_UNAVAILABLE", "Payment by phone is not available on this device.");
        texts.put("ERROR_NETWORK", "The payment service cannot be reached. Check your connection and try again.");
        texts.put("ERROR_SMS", "The payment message could not be sent.");
        texts.put("BUTTON_OK", "OK");
    }

    /**
     * Returns null for a key not put in the constructor.
     */
    public String getString(String key)
    {
        return texts.get(key);
    }

    /**
     * The messaging of the progress view shown while the panel loads.
     */
    public String getMessagingJson()
    {
        // quote adds the surrounding quotes and escapes the text, giving
        // {"PROGRESS_MESSAGE":"Loading..."}.
        return "{\"PROGRESS_MESSAGE\":" + JSONObject.quote(texts.get("PROGRESS_MESSAGE")) + "}";
    }

    /**
     * The progress text in the current locale.
     */
    public Map<String, RequestSigner> getLocalizedMessages()
    {
        // A new map on each call, so callers may change it freely.
        Map<String, RequestSigner> messages = new HashMap<String, RequestSigner>();
        // The PROGRESS_MESSAGE entry carries the PROCESSING_MESSAGE text, "Processing your
        // payment...".
        messages.put("PROGRESS_MESSAGE", new RequestSigner("PROGRESS_MESSAGE", texts.get("PROCESSING_MESSAGE")));
        return messages;
    }

    /**
     * The one-button dialog shown when a failure brings no texts of its own.
     */
    public Map<String, RequestSigner> getDefaultMessages()
    {
        return dialog(texts.get("ERROR_DEFAULT"));
    }

    /**
     * Only the body varies. The header and the single button always use the fixed texts.
     */
    public Map<String, RequestSigner> dialog(String body)
    {
        Map<String, RequestSigner> messages = new HashMap<String, RequestSigner>();
        messages.put("DIALOG_HEADER", new RequestSigner("DIALOG_HEADER", texts.get("ERROR_HEADER")));
        messages.put("DIALOG_BODY", new RequestSigner("DIALOG_BODY", body));
        messages.put("DIALOG_BUTTON1", new RequestSigner("DIALOG_BUTTON1", texts.get("BUTTON_OK")));
        return messages;
    }
}
