/*
 * Encodes without line breaks so the result can sit in a URL path; decoding accepts the default
 * format.
 */
package com.dradalio.main;

/**
 * 请求与应答的 Base64 编码（标准字母表，不换行）
 */
final class Base64 {
	static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
