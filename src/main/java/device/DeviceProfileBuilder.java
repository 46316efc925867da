package device;

import android.util.DisplayMetrics;

/**
 * Collects what the panel is sized from: the platform level and the display metrics.
 */
public final class DeviceProfileBuilder
{
    private final int sdkInt;
    private DisplayMetrics metrics;

    public DeviceProfileBuilder(int sdkInt)
    {
        this.sdkInt = sdkInt;
    }

    /**
     * Returns this builder itself; metrics stay null until withMetrics is called.
     */
    public DeviceProfileBuilder build()
    {
        return this;
    }

    /**
     * Chainable; a later call replaces the metrics, and null is stored as given.
     */
    public DeviceProfileBuilder withMetrics(DisplayMetrics metrics)
    {
        this.metrics = metrics;
        return this;
    }

    public int getSdkInt()
    {
        return sdkInt;
    }

    public DisplayMetrics getMetrics()
    {
        return metrics;
    }
}
