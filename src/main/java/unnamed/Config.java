/*
 * Holds a parsed entry's path, name, version, parameters and link flag; setCache splits a query on
 * '&' into parts.
 */
package unnamed;

import java.util.Hashtable;

public final class Config {
	public String path;
	public String[] parts;
	public boolean isLink;
	public short version;
	public Hashtable params;
	public String name;

	public Config() {
		version = 1;
		params = null;
		path = "";
	}

	public final void setCache(String query) {
		parts = TextUtil.splitOnAmpersand(query, '&');
	}
}
