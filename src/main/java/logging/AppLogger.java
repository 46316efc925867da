package logging;

import android.util.Log;

/**
 * The SDK's log. Warnings and errors are always written; debug and info lines only once
 * {@link #configure(LogConfig)} has switched debug logs on.
 */
public final class AppLogger
{
    /**
     * volatile so that a configure call on one thread is seen by log calls on other threads.
     */
    private static volatile LogConfig config = new LogConfig(false);

    private AppLogger()
    {
    }

    public static void configure(LogConfig logConfig)
    {
        // A null config turns debug logs off, so config is never null when the log methods read
        // it.
        config = logConfig != null ? logConfig : new LogConfig(false);
    }

    public static void debug(String tag, String message)
    {
        if (config.isDebug())
        {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message)
    {
        if (config.isDebug())
        {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void error(String tag, String message)
    {
        Log.e(tag, message);
    }
}
