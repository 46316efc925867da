package task;

import android.os.AsyncTask;

import result.ActivityResponse;

/**
 * A call to the provider made off the UI thread; the payment activity cancels it when it ends.
 */
public abstract class CancellableTask extends AsyncTask<String, Void, ActivityResponse>
{
}
