package com.dradalio.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app and market IDs, device info and shared flags read by the tasks. Construction
 * starts the action resend and the init report.
 */
final class JuziAdManager
{
	protected static Boolean ready = Boolean.valueOf(true);
	protected static int counter = 0;
	protected static String statusText;
	public static int versionCode = 339; //定义程序的版本
	public static String idServerUrl = "http://id.adserver.example";
	public static String imageServerUrl = "http://iu.adserver.example";
	protected static String appId;
	protected static String marketId;
	private static String versionName = "null";  //定义程序版本字符串
	protected static AdHelper deviceInfo;
	protected static Context appContext;
	protected static boolean pending;
	private long elapsedTime;
	String actionData;
	DownloadDatabase downloadDb;
	protected static String notifyEnabled = "true";
	protected static String fullAdEnabled = "true";
	
	public JuziAdManager(Context context)
    {
        appContext = context;
        deviceInfo = new AdHelper(context);
        try {
        	// IDs set on AppConnect are used unless appid_a is a suffix of "false", such as
        	// "false" itself. In that case they come from manifest meta-data.
        	if(!"false".endsWith(AppConnect.appid_a)) {
        		appId = AppConnect.appid_a;
        		marketId = AppConnect.marketid_a;
        	} else {
	            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	            Bundle bundle = aInfo.metaData;
	            // A missing JUZI_APPID throws into the outer catch, leaving appId unset and
	            // versionName "null". A missing MARKET_ID falls back to "juzi".
	            appId = bundle.get("JUZI_APPID").toString();
	            try {
	            	marketId = bundle.get("MARKET_ID").toString();
	            } catch (Exception  ex) {
	            	marketId = "juzi";
	            }
        	}

	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        versionName = packageInfo.versionName;
        } catch ( Exception  e) {
        	e.printStackTrace();
        }
        Log.e("version ", "version =================2.1.3=====================");
    	if(AdHelper.getStoragePath() != "null") {
    		// Creates the JuZiAD folder and JuZiAD.db if absent. The tasks open JuZiDown.db in the
    		// same folder.
    		File wdir =  new File(AdHelper.getStoragePath() + "/JuZiAD");
    		File jdown = new File(AdHelper.getStoragePath() + "/JuZiAD/JuZiAD.db");
    		if(!wdir.exists())
    			wdir.mkdirs();
    		if(!jdown.exists()) {
    			try {
    				jdown.createNewFile();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	// The action resend and InitTask run on separate threads, so the order of their requests
    	// is not fixed.
    	new Thread(new ActionTask(this)).start();
    	if(pending)
    		pending = false;
        new Thread(new InitTask(this)).start();
    }
	
    /**
     * Wraps appListID, the market ID and device fields under "data". A JSONException is swallowed,
     * possibly leaving "data" out.
     */
    static JSONObject buildDeviceParams(String appListID)
    {
        JSONObject jsonobject = new JSONObject();
        JSONObject requestobject = new JSONObject();

            try
            {
                jsonobject.put("app_list_id", appListID);
                jsonobject.put("market_list_id", marketId);
                jsonobject.put("imei", deviceInfo.imei);
                jsonobject.put("imsi", deviceInfo.imsi);
                jsonobject.put("usrdata", AppConnect.usrdate);
                jsonobject.put("sdk", deviceInfo.sdk);
                jsonobject.put("release", deviceInfo.release);
                jsonobject.put("brand", deviceInfo.brand);
                jsonobject.put("model", deviceInfo.model);
                jsonobject.put("stropt", deviceInfo.strOpt);
                jsonobject.put("nettype", deviceInfo.netType);
                jsonobject.put("type", "1");
                requestobject.put("data", jsonobject);
            }
            catch (JSONException jsonexception)
            {
            }

        return requestobject;
    }
  	
    public final void finish()
    {
        new Thread(new FinalizeTask(this)).start();
    }
    
    /**
     * With flag true this is the init report, and countTime keeps the last computed value, 0
     * before any finish. With false it measures the time since AppConnect.appcountTime and clears
     * AppConnect.findtime.
     */
    JSONObject buildStatParams(boolean flag)
    {
        JSONObject jsonobject = new JSONObject();
        JSONObject requestobject = new JSONObject();
        
        if (!flag) {
        	elapsedTime = System.currentTimeMillis() - AppConnect.appcountTime;
        	AppConnect.findtime = false;
        }
            try
            {
                jsonobject.put("app_list_id", appId);
                jsonobject.put("market_list_id", marketId);
                jsonobject.put("countTime", elapsedTime + "");
                jsonobject.put("imei", deviceInfo.imei);
                jsonobject.put("imsi", deviceInfo.imsi);
                jsonobject.put("usrdata", AppConnect.usrdate);
                jsonobject.put("sdk", deviceInfo.sdk);
                jsonobject.put("release", deviceInfo.release);
                jsonobject.put("brand", deviceInfo.brand);
                jsonobject.put("model", deviceInfo.model);
                jsonobject.put("stropt", deviceInfo.strOpt);
                jsonobject.put("nettype", deviceInfo.netType);
                jsonobject.put("version", versionName);
                requestobject.put("data", jsonobject);
            }
            catch (JSONException jsonexception)
            {
            }

        return requestobject;
    }
}
