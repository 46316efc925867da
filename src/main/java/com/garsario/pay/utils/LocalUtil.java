package com.garsario.pay.utils;

import android.content.res.Resources;

import java.util.HashMap;

/**
 * The pay library's own messages, in Chinese or English after the phone's language.
 */
public class LocalUtil {
	private static final HashMap<String, String[]> STRINGS = new HashMap<String, String[]>();

	static {
		STRINGS.put("NO_SIM", new String[] { "No SIM card found", "未检测到SIM卡" });
	}

	public static String getLocalString(Resources res, String key) {
		String[] texts = STRINGS.get(key);
		if (texts == null) {
			// Unknown keys return the key itself, never null.
			return key;
		}
		boolean chinese = "zh".equals(res.getConfiguration().locale.getLanguage());
		// Index 0 is English and 1 is Chinese. Every language but "zh" gets English.
		return texts[chinese ? 1 : 0];
	}
}
