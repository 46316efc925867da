package unnamed;

import android.util.Base64;

/** Decodes the Base64 image data of an img element. */
public final class DataCodec {
    public static final byte[] decode(String data) {
        // Throws IllegalArgumentException on data that is not valid Base64.
        return Base64.decode(data, Base64.DEFAULT);
    }
}
