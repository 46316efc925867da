package sms;

/**
 * How MOs are sent: as SMS, or in test mode (a development deployment or a test network) to the
 * provider's dummy MO address.
 */
public final class SessionConfig
{
    /**
     * Compared with 23 for the PendingIntent flags.
     */
    private final int sdkVersion;
    private final boolean development;
    private final String testNetwork;

    public SessionConfig(int sdkVersion, boolean development, String testNetwork)
    {
        this.sdkVersion = sdkVersion;
        this.development = development;
        this.testNetwork = testNetwork;
    }

    public int getSdkVersion()
    {
        return sdkVersion;
    }

    public String getTestNetwork()
    {
        return testNetwork;
    }

    public boolean isTestMode()
    {
        // Test mode whenever development is on or any test network is set. Real SMS only go out
        // when both are off.
        return development || testNetwork != null;
    }
}
