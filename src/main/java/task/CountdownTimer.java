package task;

import android.os.Handler;
import android.os.SystemClock;

/**
 * The transaction's time limit: when it runs out, the payment activity's handler gets 306
 * without a response, which ends the payment with the default failure.
 */
public final class CountdownTimer
{
    private final long timeoutMillis;
    private final Handler handler;
    private long deadline;

    private final Runnable expiry = new Runnable()
    {
        @Override
        public void run()
        {
            handler.obtainMessage(306).sendToTarget();
        }
    };

    public CountdownTimer(long timeoutMillis, Handler handler)
    {
        this.timeoutMillis = timeoutMillis;
        this.handler = handler;
    }

    public void start()
    {
        // uptimeMillis is the clock postDelayed uses, so the remaining time and the expiry agree.
        deadline = SystemClock.uptimeMillis() + timeoutMillis;
        handler.postDelayed(expiry, timeoutMillis);
    }

    public void cancel()
    {
        // Removes every pending expiry, so this timer posts no 306 after cancel.
        handler.removeCallbacks(expiry);
    }

    public long getRemainingMillis()
    {
        // Clamped at 0 after expiry. Before start the deadline is 0, so the result is 0 too.
        return Math.max(0L, deadline - SystemClock.uptimeMillis());
    }
}
