package com.dradalio.main;

import java.io.File;

/**
 * Resends queued action reports stored under the "act" key. The key is removed only when the
 * server answers "000", so any other reply keeps it for the next run.
 */
final class ActionTask
    implements Runnable
{

    @Override
    public final void run()
        {
    		try {
        		if(AdHelper.isAvailable(JuziAdManager.appContext)) {
        			File jdown = new File(AdHelper.getStoragePath() + "/JuZiAD/JuZiDown.db");
        	    	manager.downloadDb = new DownloadDatabase(jdown);
        			String url = "";
        			manager.actionData = manager.downloadDb.getValue("act");
        	    	// A missing value or "0" means nothing is queued, so no request is sent.
        	    	if(manager.actionData != null && !manager.actionData.equals("0")) {
        	    		url = (new StringBuilder(String.valueOf(JuziAdManager.imageServerUrl))).append("/idva/action/").append(Base64.encode(JuziAdManager.buildDeviceParams(manager.actionData).toString().getBytes())).toString();
                    	String str = HttpClient.request(url);
                    	if(str.equals("000")) {
                    		manager.downloadDb.remove("act");
                    	}
        	    	}
        	    	manager.downloadDb.close();
        		}
        		
    		} catch (Exception e) {e.printStackTrace();}
        }

    private JuziAdManager manager;

    ActionTask(JuziAdManager juziadmanager)
    {
        manager = juziadmanager;
    }
}
