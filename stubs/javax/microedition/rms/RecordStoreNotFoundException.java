// Stand-in for the J2ME/MIDP class javax.microedition.rms.RecordStoreNotFoundException, written for this project.
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {
	public RecordStoreNotFoundException() {
	}

	public RecordStoreNotFoundException(String message) {
		super(message);
	}
}
