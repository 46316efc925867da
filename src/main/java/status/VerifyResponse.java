package status;

import com.garsafen.mobile.api.ClientState;

import result.ActivityResponse;

/**
 * The provider's answer to a progress check: the transaction's state and, optionally, the pause
 * in milliseconds before the next check.
 */
public final class VerifyResponse extends ActivityResponse
{
    private ClientState status;
    private Integer delayOverride;

    @Override
    public void setValue(String name, String value)
    {
        if ("status".equals(name))
        {
            try
            {
                // Case and surrounding whitespace are ignored. An unknown state leaves status null
                // instead of failing.
                status = ClientState.valueOf(value.trim().toUpperCase());
            }
            catch (IllegalArgumentException e)
            {
                status = null;
            }
        }
        else if ("delay-override".equals(name))
        {
            // Absent means null, and callers keep their own pause. A non-integer value throws
            // NumberFormatException.
            delayOverride = Integer.valueOf(value.trim());
        }
        else
        {
            // result-code and message are parsed by the base class.
            super.setValue(name, value);
        }
    }

    /**
     * @return the state, or null when the response has none or an unknown one
     */
    public ClientState getStatus()
    {
        return status;
    }

    public Integer getDelayOverride()
    {
        return delayOverride;
    }
}
