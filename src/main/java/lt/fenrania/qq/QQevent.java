/*
 * Receives WebNetInterface send callbacks and writes the outcome to QQSMS.msmState: event 1040
 * sets 1, events 1041 to 1045 set -1, and any other event leaves it unchanged.
 */
package lt.fenrania.qq;

import com.tencent.webnet.WebNetEvent;

public class QQevent implements WebNetEvent
{
	
	@Override
	public boolean  SendSMSCB(int event, String mark)
	{

		switch (event)
		{
		case 1040:
			QQSMS.msmState = 1;
			break;
		case 1041:
			QQSMS.msmState = -1;
			break;
		case 1042:
			QQSMS.msmState = -1;
			break;
		case 1043:
			QQSMS.msmState = -1;
			break;
		case 1044:
			QQSMS.msmState = -1;
			break;
		case 1045:
			QQSMS.msmState = -1;
			break;
		}
		return true;
	}
}
