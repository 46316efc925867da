/*
 * Builds a signed request URL. signRequest adds client fields and a timestamp to the parameters
 * and copies them into a QueryBuilder. It then appends an MD5 signature computed over the sorted
 * non-blank parameters followed by sigKey. The dialog key and text fields take no part in signing.
 */
package signing;

import app.payment.EnvConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名算法
 */
public final class RequestSigner {
    private String dialogKey;
    private String dialogText;

    public RequestSigner() {
    }

    /**
     * Returns null for null input, or an empty string if MD5 is unavailable. Otherwise it returns
     * the lowercase hex of the digest, 32 characters in all: each byte is masked to 0-255 and
     * padded to two digits, so -1 gives "ff" and 10 gives "0a".
     */
    public static String md5Hex(byte[] src) {
        if (null == src) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(src);
            byte[] cipher = md.digest();
            for (int i = 0; i < cipher.length; i++) {
                String s = Integer.toHexString(cipher[i] & 0xff);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String signRequest(String baseUrl,
            Map<String, String> params, String sigKey) {
        QueryBuilder result = new QueryBuilder(baseUrl);
        if (params == null)
            params = new HashMap<String, String>();
        // When a map is passed in, these puts modify the caller's map and overwrite any values the
        // caller had under these keys; the timestamp is in seconds.
        params.put("client-type", "android");
        params.put("client-version", EnvConfig.getInstance().getSdkVersion());
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");

        // join string desc of params
        Map<String, String> key2strMap = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equals("sig"))
                continue;
            if (value == null)
                value = "";
            // Blank values still go into the query but are left out of the signed string; any
            // incoming "sig" entry is excluded from both.
            if (!value.trim().equals("")) {
                key2strMap.put(key, value);
            }
            result.add(key, value);
        }
        StringBuilder paramStrBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : key2strMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            paramStrBuilder.append(key).append(value);
        }

        // 参数列表按照 key的字母顺序排列
        paramStrBuilder.append(sigKey);
        // getBytes uses the platform default charset, so the signature depends on it for non-ASCII
        // values.
        String sign = md5Hex(paramStrBuilder.toString().getBytes());
        result.add("sig", sign);

        return result.toString();
    }

    public RequestSigner(String dialogKey, String dialogText) {
        this.dialogKey = dialogKey;
        this.dialogText = dialogText;
    }

    public final String getDialogKey() {
        return dialogKey;
    }

    public final void setDialogText(String dialogText) {
        this.dialogText = dialogText;
    }

    public final String getDialogText() {
        return dialogText;
    }
}
