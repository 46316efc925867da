// Stand-in for the J2ME/MIDP class javax.microedition.midlet.MIDletStateChangeException, written for this project.
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
	public MIDletStateChangeException() {
	}

	public MIDletStateChangeException(String message) {
		super(message);
	}
}
