/*
 * Bound service that runs a download thread and listens, through two receivers registered in
 * onCreate and removed in onDestroy, for install-watch requests and package installs.
 * handleFeedbackResponse turns the server's XML reply into a reward broadcast. It sends that
 * broadcast through the context set in onCreate, so it relies on the service having been created.
 */
package com.sydedor.AdPublisher;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class AdsService extends Service {
    private ServiceBinder binder = new ServiceBinder(this);
    Context context;
    Map cache = new HashMap();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The thread is created with the service but started only in onCreate.
     */
    private Thread workerThread = new DownloadThread(this);
    private BroadcastReceiver packageReceiver = new PackageReceiver(this);
    private BroadcastReceiver watchReceiver = new WatchReceiver(this);

    // Parses the activity feedback response and broadcasts the reward on success
    Boolean handleFeedbackResponse(String response) {
        Document document = XmlUtil.parse(response);
        Logger.info("DTN.AdPublisher", "ActivityFeedback server response:" + response);
        // A null document returns false with only the info log above.
        if (document != null) {
            String success = XmlUtil.getValue(document.getElementsByTagName("Success"));
            if (success != null) {
                // Only the exact string "true" counts as success; the five values then go out as
                // extras on one broadcast.
                if (success.equals("true")) {
                    String currencyName = XmlUtil.getValue(document.getElementsByTagName("CurrencyName"));
                    String receiveAmount = XmlUtil.getValue(document.getElementsByTagName("ReceiveAmount"));
                    String totalAmount = XmlUtil.getValue(document.getElementsByTagName("TotalAmount"));
                    String serverOrderId = XmlUtil.getValue(document.getElementsByTagName("ServerOrderID"));
                    String appId = XmlUtil.getValue(document.getElementsByTagName("AppID"));
                    Intent intent = new Intent();
                    intent.setAction("com.sydedor.AdPublish.ActivityAdsApp");
                    intent.putExtra("app_id", appId);
                    intent.putExtra("currency_name", currencyName);
                    intent.putExtra("receive_amount", receiveAmount);
                    intent.putExtra("total_amount", totalAmount);
                    intent.putExtra("server_orderid", serverOrderId);
                    context.sendBroadcast(intent);
                    return true;
                }
                Logger.error("DTN.AdPublisher", "ActivityFeedback server response error:" + response);
            } else {
                Logger.error("DTN.AdPublisher", "ActivityFeedback server response error.");
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Logger.info("DTN.AdPublisher", "com.sydedor.AdPunlisher.AdsService create.");
        workerThread.start();

        IntentFilter filters = new IntentFilter();
        filters.addAction("com.sydedor.AdPublisher.WatchInstall");
        registerReceiver(watchReceiver, filters);

        IntentFilter filtersPackage = new IntentFilter();
        filtersPackage.addAction("android.intent.action.PACKAGE_ADDED");
        // The "package" data scheme is needed because package-added broadcasts carry a package:
        // URI, and a filter without a scheme would not match them.
        filtersPackage.addDataScheme("package");
        registerReceiver(packageReceiver, filtersPackage);
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate, so these calls pair with that registration.
        unregisterReceiver(watchReceiver);
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }
}
