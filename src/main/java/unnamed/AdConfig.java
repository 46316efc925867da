package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes the settings record that AppController.loadSettings reads: a short entry count, then for
 * each entry a 1-byte key length, the key, a 2-byte value length and the value, the texts in
 * modified UTF-8.
 */
public final class AdConfig {
    /**
     * Keys must encode to at most 255 bytes and values to at most 65535, the widest lengths the
     * prefixes hold. After an IOException, which is only printed, the bytes written so far are
     * returned.
     */
    public static final byte[] encode(Hashtable settings) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        try {
            data.writeShort(settings.size());
            for (Enumeration keys = settings.keys(); keys.hasMoreElements();) {
                Object key = keys.nextElement();
                byte[] name = utf(key.toString());
                data.writeByte(name.length);
                data.write(name);
                byte[] value = utf(settings.get(key).toString());
                data.writeShort(value.length);
                data.write(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    // writeUTF without its 2-byte length prefix
    private static byte[] utf(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeUTF(text);
        byte[] bytes = out.toByteArray();
        // The first two bytes of writeUTF are the length. For example, "ab" gives 4 bytes, of
        // which the last 2 are kept.
        byte[] result = new byte[bytes.length - 2];
        System.arraycopy(bytes, 2, result, 0, result.length);
        return result;
    }
}
