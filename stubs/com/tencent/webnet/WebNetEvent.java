// Stand-in for the Tencent WebNet SDK (replaces its event callback): not the vendor's code;
// the result of an SMS billing point, as an event code.
package com.tencent.webnet;

public interface WebNetEvent {

	boolean SendSMSCB(int event, String mark);
}
