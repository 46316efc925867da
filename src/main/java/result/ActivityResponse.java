package result;

import signing.RequestSigner;

import java.util.HashMap;
import java.util.Map;

/**
 * What the payment panel hands back to its caller, and the base of the provider's responses:
 * a result code (0 is success), a message and the dialog texts to show, each kept as a
 * key/text pair.
 */
public class ActivityResponse
{
    /**
     * Defaults to 0, which reads as success until a result-code is set.
     */
    private int resultCode;
    private String message;
    /**
     * Keyed by dialog key. Adding a key again replaces its text.
     */
    private final Map<String, RequestSigner> dialogs = new HashMap<String, RequestSigner>();

    public ActivityResponse()
    {
    }

    public final int getResultCode()
    {
        return resultCode;
    }

    public final void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }

    public final String getMessage()
    {
        return message;
    }

    public final void setMessage(String message)
    {
        this.message = message;
    }

    public final Map<String, RequestSigner> getDialogs()
    {
        return dialogs;
    }

    public final void addDialog(String key, String text)
    {
        dialogs.put(key, new RequestSigner(key, text));
    }

    /**
     * Takes one element of the provider's response by its name.
     */
    public void setValue(String name, String value)
    {
        // Names other than these two are ignored here. Subclasses take them before calling up.
        if ("result-code".equals(name))
        {
            // Surrounding whitespace is allowed. A non-integer value throws NumberFormatException
            // out of setValue.
            resultCode = Integer.parseInt(value.trim());
        }
        else if ("message".equals(name))
        {
            message = value;
        }
    }
}
