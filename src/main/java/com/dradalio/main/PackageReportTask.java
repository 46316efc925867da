package com.dradalio.main;

import android.content.Context;

import java.io.File;

/**
 * Reports an install action for the stored caid of the receiver's package. On a non-"000" reply
 * the caid is appended to the "act" queue that ActionTask resends.
 */
final class PackageReportTask
    implements Runnable
{

    @Override
    public final void run()
        {
    		File jdown = new File(AdHelper.getStoragePath() + "/JuZiAD/JuZiDown.db");
	    	receiver.actionDb = new DownloadDatabase(jdown);
    		String caid = receiver.actionDb.lookup(receiver.packageName);
    		receiver.actionDb.close();
    		try {
	    		if(AdHelper.isAvailable(context)) {
	            	String url = (new StringBuilder(String.valueOf(JuziAdManager.imageServerUrl))).append("/idva/action/").append(Base64.encode(receiver.buildActionParams(caid).toString().getBytes())).toString();
	            	String str = HttpClient.request(url);
	            	receiver.buildActionParams(caid).toString();
	            	// a failed report is queued under "act" so it is resent later
	            	if(!str.equals("000")) {
	            		jdown = new File(AdHelper.getStoragePath() + "/JuZiAD/JuZiDown.db");
	            		receiver.downloadDb = new DownloadDatabase(jdown);
	            		// Queued IDs are joined with "^", so "a1" then "b2" gives "a1^b2".
	            		// Removing before inserting keeps a single "act" row.
	            		receiver.queuedClickIds = receiver.downloadDb.getValue("act");
	            		if(receiver.queuedClickIds != null) {
	            			receiver.queuedClickIds = receiver.queuedClickIds + "^" + caid;
	            		} else {
	            			receiver.queuedClickIds = caid;
	            		}
	            		receiver.downloadDb.remove("act");
	            		receiver.downloadDb.insertRecord("act", 0, receiver.queuedClickIds, "0", "0", "0");
	            		receiver.downloadDb.close();
	            	}
	    		}
    		} catch (Exception e) {e.printStackTrace();}
        }

    private PackageAddedReceiver receiver;
    private final Context context;

    PackageReportTask(PackageAddedReceiver packageaddedreceiver, Context context)
    {
        receiver = packageaddedreceiver;
        this.context = context;
    }
}
