package sms;

/**
 * How often a failed MO is sent again, and after what pause.
 */
public final class RetryPolicy
{
    /**
     * Retries come after the first send. The defaults allow up to 4 sends, 10 s apart.
     */
    private int retryCount = 3;
    private long retryDelay = 10000L;

    public RetryPolicy()
    {
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public long getRetryDelay()
    {
        return retryDelay;
    }

    public void setRetryDelay(long retryDelay)
    {
        this.retryDelay = retryDelay;
    }
}
