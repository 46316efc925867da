/*
 * Launches UC SDK payments from the host activity. initUC must run first, since it initializes
 * PaymentsActivity and stores the activity in ucAct, which sendMessage uses. sendMessage sets
 * sendState to 1, packs the purchase details into a PaymentInfo extra and starts PaymentsActivity
 * for a result with request code 0.
 */
package lt.fenrania.uc;

import android.app.Activity;
import android.content.Intent;

import com.garsario.framework.plugin.cz.LTCharge;
import com.uc.paymentsdk.payment.PaymentInfo;
import com.uc.paymentsdk.payment.PaymentsActivity;

public class UCSMS
{
	public static int sendState = 0;
	public static Activity ucAct = null;

	public static void initUC()
 	{
		PaymentsActivity.init(LTCharge.hostActivity);
		ucAct =LTCharge.hostActivity;
	}

	public static void sendMessage(String buyName,String gameID,String buyID,String buyDes,int price)
	{
		sendState = 1;
		final Intent payment = new Intent(ucAct,PaymentsActivity.class);
		    	PaymentInfo info = new PaymentInfo(buyName,gameID,  buyID,buyDes,  price);
		    	payment.putExtra("com.mappn.sdk.paymentinfo", info);		        	
		    	ucAct.startActivityForResult(payment, 0);
	}

	public static int getSendState()
	{
		return sendState;
	}
}
