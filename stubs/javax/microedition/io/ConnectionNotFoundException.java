// Stand-in for the J2ME/MIDP class javax.microedition.io.ConnectionNotFoundException, written for this project.
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
	public ConnectionNotFoundException() {
	}

	public ConnectionNotFoundException(String message) {
		super(message);
	}
}
