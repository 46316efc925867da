/*
 * Builds a vertical, centred layout holding an indeterminate spinner above a text view, coloured
 * from PanelConfig and sized from ScreenDetails. The text comes from the PROGRESS_MESSAGE key of a
 * messaging JSON, at construction and on each later applyMessaging call. buildProgressUrl is a
 * separate static helper that signs a progress-check request through RequestSigner.
 */
package progress;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import com.garsafen.mobile.android.ui.ScreenDetails;

import handset.PanelConfig;

import signing.RequestSigner;

import java.util.HashMap;
import java.util.Map;

/**
 * The native progress view: a spinner and the PROGRESS_MESSAGE text of the current messaging,
 * in the transaction's colours.
 */
public final class ProgressView
{
    private final LinearLayout view;
    private final TextView messageView;

    public ProgressView(Context context, String messagingJson, ScreenDetails screenDetails, PanelConfig config)
    {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(config.getBackgroundColor());
        // The padding is a twelfth of the panel width on every side, so 600 px gives 50 px. The
        // same value spaces the text below the spinner.
        int padding = screenDetails.getPanelWidth() / 12;
        view.setPadding(padding, padding, padding, padding);
        // The layout params are FrameLayout params, so the view is sized and centred for a
        // FrameLayout parent at the panel's width.
        view.setLayoutParams(new FrameLayout.LayoutParams(screenDetails.getPanelWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The spinner uses the platform's default style unless the spinner type is "large" or
        // "small" in any letter case. Any other value, including null, keeps the default.
        int style = android.R.attr.progressBarStyle;
        if ("large".equalsIgnoreCase(config.getSpinnerType()))
        {
            style = android.R.attr.progressBarStyleLarge;
        }
        else if ("small".equalsIgnoreCase(config.getSpinnerType()))
        {
            style = android.R.attr.progressBarStyleSmall;
        }
        ProgressBar spinner = new ProgressBar(context, null, style);
        spinner.setIndeterminate(true);
        view.addView(spinner);

        messageView = new TextView(context);
        messageView.setTextColor(config.getTextColor());
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding, 0, 0);
        view.addView(messageView);

        // This runs last because applyMessaging writes into messageView, which must exist by then.
        applyMessaging(messagingJson);
    }

    public View getView()
    {
        return view;
    }

    /**
     * Shows the PROGRESS_MESSAGE of the messaging; other texts are not the view's.
     */
    public void applyMessaging(String messagingJson)
    {
        // A null JSON, unparsable JSON or JSON without PROGRESS_MESSAGE all leave the current text
        // unchanged.
        if (messagingJson == null)
        {
            return;
        }
        try
        {
            JSONObject messaging = new JSONObject(messagingJson);
            if (messaging.has("PROGRESS_MESSAGE"))
            {
                messageView.setText(messaging.getString("PROGRESS_MESSAGE"));
            }
        }
        catch (JSONException e)
        {
            // not messaging: the text stays
        }
    }

    /**
     * @return the signed progress check of the transaction at the provider's progress host
     */
    public static String buildProgressUrl(String progressHost, String trxId, String merchantId, String apiKey)
    {
        // Only trx-id and merchant-id go into the request. progressHost and apiKey are handed to
        // signRequest, which produces the returned URL.
        Map<String, String> params = new HashMap<String, String>();
        params.put("trx-id", trxId);
        params.put("merchant-id", merchantId);
        return RequestSigner.signRequest(progressHost, params, apiKey);
    }
}
