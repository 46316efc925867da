// Stand-in for the J2ME/MIDP class javax.microedition.rms.InvalidRecordIDException, written for this project.
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException() {
	}

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
