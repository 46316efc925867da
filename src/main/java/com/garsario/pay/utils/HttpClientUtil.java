/*
 * Posts name/value pairs as a UTF-8 URL-encoded form and reads the whole answer body as a UTF-8
 * string. postString throws on network errors and on any status other than 200. postJSON parses
 * that string and turns every failure into null.
 */
package com.garsario.pay.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Form posts to the charge server.
 */
public class HttpClientUtil {
	/**
	 * Used for both connecting and reading, so each phase may take up to 15 seconds.
	 */
	private static final int TIMEOUT = 15000;

	public static String postString(String url, ArrayList<NameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
			// A null value is sent as an empty one, giving just "name=".
			if (p.getValue() != null) {
				form.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The loop ends when read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, so the connection is released either way.
			conn.disconnect();
		}
	}

	/**
	 * The server's answer as a JSON object, or null when the post fails or the answer is not JSON.
	 */
	public static JSONObject postJSON(String url, ArrayList<NameValuePair> params) {
		try {
			return new JSONObject(postString(url, params));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
