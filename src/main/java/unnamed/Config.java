package unnamed;

import java.util.Hashtable;

public final class Config {
	public String label;
	public String[] parts;
	public boolean secure;
	public short version;
	public Hashtable attributes;
	public String name;

	public Config() {
		version = 1;
		attributes = null;
		label = "";
	}

	/**
	 * Replaces parts with the query split on '&'.
	 */
	public final void setQuery(String query) {
		parts = TextUtil.splitOnAmpersand(query, '&');
	}
}
