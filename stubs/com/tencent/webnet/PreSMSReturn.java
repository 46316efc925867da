// Stand-in for the Tencent WebNet SDK (replaces its billing point query result): not the
// vendor's code; whether the point can be billed and the text to show.
package com.tencent.webnet;

public class PreSMSReturn {

	public boolean m_bSuccess;
	public String m_contents;

	public PreSMSReturn(boolean success, String contents) {
		m_bSuccess = success;
		m_contents = contents;
	}
}
