/*
 * Wraps the static WebNetInterface billing calls, all bound to LTCharge.hostActivity.
 * getSMSContents runs the pre-billing query, keeps the result in retPreSMS and returns its text
 * without newlines, or a fixed error text on null. sendMessage bills only if that stored query
 * succeeded, else sets msmState to -1, then clears retPreSMS, so each send needs a fresh
 * getSMSContents call first.
 */
package lt.fenrania.qq;

import com.garsario.framework.plugin.cz.LTCharge;
import com.tencent.webnet.PreSMSReturn;
import com.tencent.webnet.WebNetInterface;

public class QQSMS
{
	/**
	 * Set to 0 or -1 by sendMessage, overwritten by QQevent callbacks, and polled through
	 * getSMSstate.
	 */
	public static int msmState = 0;
	public static String contents = null;
	public static PreSMSReturn retPreSMS = null;
	public static void initQQ(LTCharge ltCG)
	{
		WebNetInterface.Init(LTCharge.hostActivity,
				new QQevent());
	}
	public static void SetCurActivity()
	{
		WebNetInterface.SetCurActivity(LTCharge.hostActivity);
	}
	public static void StratWeb()
	{
		WebNetInterface.StartWeb(LTCharge.hostActivity);
	}
	public static void QQDestory()
	{
		WebNetInterface.Destroy();
	}
	public static void sendMessage(int msgIndex, String SMSname)
	{
		msmState = 0;
		if(retPreSMS == null)
		{
			msmState = -1;
			return;
		}
		if (retPreSMS.m_bSuccess)
		{
			msmState = 0;
			WebNetInterface.SMSBillingPoint(msgIndex, SMSname);
		} 
		else
		{
			msmState = -1;
		}
		retPreSMS  =null;
		
	}

	public static String getSMSContents(int msgIndex)
	{
		String temp = "";
		retPreSMS = WebNetInterface
				.PreSMSBillingPoint(msgIndex);
		if(retPreSMS == null)
		return "获取信息失败！";
		for (int i = 0; i < retPreSMS.m_contents.length(); i++) {  
            char c = retPreSMS.m_contents.charAt(i);  
            if(c!= '\n')
            	temp += c;
        }
		return temp ;
	}

	public static int getSMSstate()
	{
		return msmState;
	}
	public static String getContents()
	{
		return contents;
	}
}
