package lt.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the game's resources (paths such as "/bin/res.bin") from the class path, where the J2ME
 * layer finds its images too.
 */
public class GRAS {

	/**
	 * The resource's stream, or null when there is no such resource.
	 */
	public static InputStream getResourceAsStream(String path) {
		return GRAS.class.getResourceAsStream(path);
	}

	/**
	 * Reads until buf is full or the stream ends, and returns the bytes read (-1 at the end).
	 */
	public static int read(InputStream in, byte[] buf) throws IOException {
		int total = 0;
		while (total < buf.length) {
			// read may return fewer bytes than asked, so the loop keeps filling from offset total.
			int n = in.read(buf, total, buf.length - total);
			if (n < 0) {
				// Bytes read before the end are still returned. -1 only comes when nothing was
				// read. An empty buf returns 0 without reading.
				return total == 0 ? -1 : total;
			}
			total += n;
		}
		return total;
	}
}
