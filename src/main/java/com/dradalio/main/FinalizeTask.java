package com.dradalio.main;

/**
 * Resets shared status and reports session end. buildStatParams(false) also records the elapsed
 * time and clears AppConnect.findtime before the request.
 */
final class FinalizeTask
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
                	String url = (new StringBuilder(String.valueOf(JuziAdManager.imageServerUrl))).append("/idva/finalize/").append(Base64.encode(manager.buildStatParams(false).toString().getBytes())).toString();
                	HttpClient.request(url);
                }
    		} catch (Exception e) {e.printStackTrace();}
        }

    private JuziAdManager manager;

    FinalizeTask(JuziAdManager juziadmanager)
    {
        manager = juziadmanager;
    }
}
