package com.dradalio.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Resets shared status, reports startup and applies the settings in the server's Base64 JSON
 * reply.
 */
final class InitTask
    implements Runnable
{

    @Override
    public final void run()
        {
    		try {
                JuziAdManager.statusText = null;
                AdState.state = 0;
                JuziAdManager.ready = true;
                if(AdHelper.isAvailable(JuziAdManager.appContext)) {
                	String initRequestUrl = (new StringBuilder(String.valueOf(JuziAdManager.imageServerUrl))).append("/idva/init/").append(Base64.encode(manager.buildStatParams(true).toString().getBytes())).toString();
	            	String response = HttpClient.request(initRequestUrl);
	            	if(response != null) {
			            	try {
			            		String updateUrl = null;
			            		String jsonText = null;
			            		if(!response.equals(""))
			            			jsonText = new String(Base64.decode(response));
			            		// getString throws on a missing key, which ends the block, so
			            		// later flags keep their old values. The key "notifiy" is read as
			            		// spelled.
			            		JSONObject json = new JSONObject(jsonText);
			            		updateUrl = json.getString("updateurl");
			            		JuziAdManager.notifyEnabled = json.getString("notifiy");
			            		JuziAdManager.fullAdEnabled = json.getString("adfull");
						            // Only a non-empty update URL opens WebActivity, passing it as
						            // "responseURL".
						            if ((updateUrl == null ? false : true) &
						            		(!"".equals(updateUrl)? true : false)) {
						    			Context act = JuziAdManager.appContext;
						    			Intent intent=new Intent();
						    			intent.setPackage(null);
						    			intent.setClass(act,WebActivity.class);
						    			Bundle bundle= new Bundle();
						    			bundle.putString("responseURL",updateUrl);
						    			intent.putExtras(bundle);
						    			// A failed launch is only printed.
						    			try {
						    				act.startActivity(intent);
						    			}catch(Exception e){ 
						    				e.printStackTrace();
						    			}
						            }

			            	} catch (Exception e) {e.printStackTrace();}
	                    }
                }
    		} catch (Exception e) {e.printStackTrace();}
        }

    private JuziAdManager manager;

    InitTask(JuziAdManager juziadmanager)
    {
        manager = juziadmanager;
    }
}
