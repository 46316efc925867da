/*
 * Builds a URL by appending encoded key=value pairs to a base. Each pair is joined with '?' or
 * '&', depending on whether a query is already present.
 */
package signing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Appends URL-encoded parameters to a base URL.
 */
final class QueryBuilder {
    private final StringBuilder url;
    private boolean hasQuery;

    QueryBuilder(String baseUrl) {
        url = new StringBuilder(baseUrl == null ? "" : baseUrl);
        // If the base already contains '?', the first add uses '&'. For example, "h/p?a=1" plus
        // add("b", "2") gives "h/p?a=1&b=2".
        hasQuery = url.indexOf("?") >= 0;
    }

    void add(String key, String value) {
        url.append(hasQuery ? '&' : '?');
        hasQuery = true;
        // A null value becomes an empty string. Key and value are form-encoded as UTF-8, so a
        // space becomes '+'.
        url.append(encode(key)).append('=').append(encode(value == null ? "" : value));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
