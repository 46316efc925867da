package logging;

/**
 * Logging settings of the payment panel, taken from the launching Intent.
 */
public final class LogConfig
{
    /**
     * Fixed at construction. AppLogger checks it on every debug and info call.
     */
    private final boolean debug;

    public LogConfig(boolean debugLogs)
    {
        this.debug = debugLogs;
    }

    public final boolean isDebug()
    {
        return debug;
    }
}
