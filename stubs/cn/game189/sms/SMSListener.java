// Stand-in for the China Telecom game SMS SDK (replaces its result listener): not the vendor's
// code; the outcome of SMS.checkFee.
package cn.game189.sms;

public interface SMSListener {

	void smsOK(String feeName);

	void smsFail(String feeName, int errorCode);

	void smsCancel(String feeName, int errorCode);
}
