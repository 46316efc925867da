// Stand-in for the PlayPhone MultiNet SDK (replaces its event handler base): not the vendor's
// code; empty callbacks for the app to override.
package com.playphone.multinet;

public abstract class MNDirectEventHandlerAbstract {

	public void mnDirectDoStartGameWithParams(MNGameParams params) {
	}

	public void mnDirectViewDoGoBack() {
	}
}
