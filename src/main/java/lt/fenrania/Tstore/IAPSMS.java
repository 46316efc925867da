/*
 * Keeps static billing settings and an IAPActivity reference; sendSMS opens that activity's
 * purchase dialog, and getSMSstate reports sendState.
 */
package lt.fenrania.Tstore;

import com.feelingk.iap.IAPActivity;

public class IAPSMS     
{

    public static String AppID = "YOUR_APP_ID";
   public static String PID = "YOUR_PRODUCT_ID";
   public static String BP_IP = "203.0.113.10";
   public static int BP_Port = 9001;

   public static int sendState=0;

    public static IAPActivity IapActivity = null;

    boolean bPaid = false;


    /**
     * IapActivity must be assigned before this call, or it throws NullPointerException; sendState
     * is reset to 0 first.
     */
    public static void sendSMS(String p)
    {
    	sendState=0;
	    IapActivity.popPurchaseDlg(p);
    }   

    public static int getSMSstate(){
    	return sendState;
    }

}
