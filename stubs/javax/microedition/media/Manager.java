// Stand-in for the J2ME/MIDP class javax.microedition.media.Manager, written for this project.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

/** Makes players that keep their MIDP state and play nothing (the sound device is not rebuilt). */
public final class Manager {
	private Manager() {
	}

	/** Reads the whole stream, as a real player would take its data, and returns a silent player. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null)
			throw new IllegalArgumentException("null stream");
		stream.readAllBytes();
		// Any type works here, unlike MIDP.
		return new SilentPlayer(type);
	}
}
