/*
 * Runs a timed demo payment on its own thread: after one pause it hands the panel a SEND_MO client
 * action, and after a second pause it applies a messaging update that fills the final dialog's
 * header, body and button.
 */
package task;

import com.garsafen.mobile.android.ui.PaymentPanelCallbacks;

import prepare.ClientAction;

import signing.RequestSigner;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the payment in offline demo mode: after Buy the panel shows progress for a while, then
 * the final page. Nothing is sent.
 */
public final class WorkerThread extends Thread
{
    private static final long PROGRESS_MILLIS = 1000L;
    private static final long VERIFY_MILLIS = 1000L;

    private final PaymentPanelCallbacks panel;

    public WorkerThread(PaymentPanelCallbacks panel)
    {
        this.panel = panel;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(PROGRESS_MILLIS);
            panel.handleClientAction(new ClientAction("SEND_MO"));
            Thread.sleep(VERIFY_MILLIS);
            // Each entry is keyed by the same id its RequestSigner is built with.
            Map<String, RequestSigner> messaging = new HashMap<String, RequestSigner>();
            messaging.put("DIALOG_HEADER", new RequestSigner("DIALOG_HEADER", "Payment Complete"));
            messaging.put("DIALOG_BODY", new RequestSigner("DIALOG_BODY", "Thank you. This was a demo: nothing was charged."));
            messaging.put("DIALOG_BUTTON1", new RequestSigner("DIALOG_BUTTON1", "OK"));
            panel.applyMessagingUpdate(messaging);
        }
        catch (InterruptedException e)
        {
            // cancelled
        }
    }

    /**
     * An interrupt during either sleep ends run at once, so the panel calls that remain are
     * skipped; once the update is applied, cancelling changes nothing.
     */
    public void cancel()
    {
        interrupt();
    }
}
