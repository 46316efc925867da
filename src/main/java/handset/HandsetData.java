/*
 * Captures the handset's manufacturer, model, OS release, Android ID and network type name once,
 * at construction, and flattens them into request parameters through toParams. The static create
 * method builds a ProgressView from its arguments alone and uses no handset field.
 */
package handset;

import android.content.ContentResolver;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.garsafen.mobile.android.ui.ScreenDetails;

import progress.ProgressView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The handset the payment is made on, sent with the prepare call; also makes the native
 * progress view sized for the handset.
 */
public final class HandsetData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String manufacturer;
    private final String model;
    private final String osVersion;
    private final String deviceId;
    private final String networkType;

    public HandsetData(ContentResolver resolver, NetworkInfo network)
    {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        // The Android ID is read only when a resolver is given; a null resolver, like a null
        // network below, leaves the field null.
        deviceId = resolver != null ? Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) : null;
        networkType = network != null ? network.getTypeName() : null;
    }

    public Map<String, String> toParams()
    {
        // All five keys are always present; a field captured as null is stored with a null value,
        // which HashMap accepts.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device-manufacturer", manufacturer);
        params.put("device-model", model);
        params.put("os-version", osVersion);
        params.put("device-id", deviceId);
        params.put("network-type", networkType);
        return params;
    }

    public static ProgressView create(Context context, String messagingJson, ScreenDetails screenDetails, PanelConfig config)
    {
        return new ProgressView(context, messagingJson, screenDetails, config);
    }
}
