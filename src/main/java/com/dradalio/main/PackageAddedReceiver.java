package com.dradalio.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot receiver: on any broadcast it unregisters itself and clears both DownloadManager
 * receiver fields.
 */
final class PackageAddedReceiver extends BroadcastReceiver
{

	public PackageAddedReceiver(String packageName)
	{
		this.packageName = packageName;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
		{
			try {
				// The data string is "package:<name>", so dropping 8 characters leaves the name,
				// as "package:com.x" gives "com.x". A failed launch is only printed and the report
				// still runs.
				Intent intent1 = context.getPackageManager().getLaunchIntentForPackage(intent.getDataString().substring(8));
				context.startActivity(intent1);
			} catch (Exception e) {
				e.printStackTrace();
			}

            // The report uses this receiver's packageName, not the package named in the broadcast.
            new Thread(new PackageReportTask(this, context)).start();
		}
		context.unregisterReceiver(this);
		DownloadManager.receiver = null;
		DownloadManager.altReceiver = null;
	}
	
    /**
     * Same fields as buildDeviceParams plus "app_list_ided", which holds this app's own ID.
     */
    static JSONObject buildActionParams(String appListID)
    {
        JSONObject jsonobject = new JSONObject();
        JSONObject requestobject = new JSONObject();

            try
            {
                jsonobject.put("app_list_id", appListID);
                jsonobject.put("app_list_ided", JuziAdManager.appId);
                jsonobject.put("market_list_id", JuziAdManager.marketId);
                jsonobject.put("usrdata", AppConnect.usrdate);
                jsonobject.put("imei", JuziAdManager.deviceInfo.imei);
                jsonobject.put("imsi", JuziAdManager.deviceInfo.imsi);
                jsonobject.put("sdk", JuziAdManager.deviceInfo.sdk);
                jsonobject.put("release", JuziAdManager.deviceInfo.release);
                jsonobject.put("brand", JuziAdManager.deviceInfo.brand);
                jsonobject.put("model", JuziAdManager.deviceInfo.model);
                jsonobject.put("stropt", JuziAdManager.deviceInfo.strOpt);
                jsonobject.put("nettype", JuziAdManager.deviceInfo.netType);
                jsonobject.put("type", "1");
                requestobject.put("data", jsonobject);
            }
            catch (JSONException jsonexception)
            {
            }

        return requestobject;
    }
	
    String queuedClickIds;
	String packageName;
    DownloadDatabase downloadDb;
    DownloadDatabase actionDb;
}
