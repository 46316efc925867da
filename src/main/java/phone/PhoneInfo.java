/*
 * Reads the network operator's country code (mcc), network code (mnc) and the line number from the
 * telephony service into fields. load must run before the getters, which otherwise return null.
 */
package phone;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The network operator's country and network codes and the phone's own number.
 */
public final class PhoneInfo
{
    private String mcc;
    private String mnc;
    private String msisdn;

    public PhoneInfo()
    {
    }

    public void load(Context context) throws PhoneInfoException
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
        {
            throw new PhoneInfoException("No telephony service", null);
        }
        try
        {
            String operator = tm.getNetworkOperator();
            // An operator string shorter than four characters falls back to the SIM operator.
            if (operator == null || operator.length() < 4)
            {
                operator = tm.getSimOperator();
            }
            if (operator != null && operator.length() >= 4)
            {
                // The first three characters are the mcc and the rest the mnc, so "310260" gives
                // "310" and "260". If neither source has four characters, both fields keep their
                // earlier values.
                mcc = operator.substring(0, 3);
                mnc = operator.substring(3);
            }
            msisdn = tm.getLine1Number();
        }
        catch (SecurityException e)
        {
            // A SecurityException from the telephony calls becomes the checked PhoneInfoException,
            // with the original as cause.
            throw new PhoneInfoException("Phone state not readable", e);
        }
    }

    public String getMcc()
    {
        return mcc;
    }

    public String getMnc()
    {
        return mnc;
    }

    public String getMsisdn()
    {
        return msisdn;
    }
}
