package prepare;

import result.ActivityResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The provider's answer to the prepare call: the transaction's settings by name, the opt-in
 * actions to run in order and the panel texts.
 */
public final class PrepareResponse extends ActivityResponse
{
    private final Map<String, String> values = new HashMap<String, String>();
    private final ArrayList<ClientAction> actions = new ArrayList<ClientAction>();

    @Override
    public void setValue(String name, String value)
    {
        // A repeated name keeps the last value.
        values.put(name, value);
        // Also passed to the base class, so result-code and message are parsed there as well.
        super.setValue(name, value);
    }

    /**
     * @return the value, or null when the response has none
     */
    public String getString(String name)
    {
        return values.get(name);
    }

    /**
     * @throws IllegalStateException when the response lacks the value
     */
    public String requireString(String name)
    {
        String value = values.get(name);
        if (value == null)
        {
            throw new IllegalStateException("Prepare response lacks " + name);
        }
        return value;
    }

    public ArrayList<ClientAction> getActions()
    {
        // Returns the live list, not a copy. The actions run in list order.
        return actions;
    }

    /** Pause in milliseconds after each MO. */
    public String getOptInSettings()
    {
        // Raw text, null when absent. Callers parse it themselves.
        return values.get("opt-in-settings");
    }

    public String getRetryCount()
    {
        return values.get("retry-count");
    }

    public String getRetryIntervalSeconds()
    {
        return values.get("retry-interval-seconds");
    }
}
