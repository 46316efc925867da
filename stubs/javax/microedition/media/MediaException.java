// Stand-in for the J2ME/MIDP class javax.microedition.media.MediaException, written for this project.
package javax.microedition.media;

public class MediaException extends Exception {
	public MediaException() {
	}

	public MediaException(String message) {
		super(message);
	}
}
