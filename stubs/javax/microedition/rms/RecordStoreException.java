// Stand-in for the J2ME/MIDP class javax.microedition.rms.RecordStoreException, written for this project.
package javax.microedition.rms;

public class RecordStoreException extends Exception {
	public RecordStoreException() {
	}

	public RecordStoreException(String message) {
		super(message);
	}
}
