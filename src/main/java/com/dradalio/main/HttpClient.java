/*
 * Sends GET requests for the ad SDK and returns the body as one string. It picks an operator proxy
 * from the device's network type.
 */
package com.dradalio.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 向广告服务器发 GET 请求
 */
final class HttpClient {

	/** 返回应答正文；连接失败时返回 "lose" */
	static String request(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(8000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			// Lines are joined without separators, so line breaks in the body are lost.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				buffer.append(line);
			}
			reader.close();
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a connect timeout after 5 s or a read timeout after 8 s,
			// returns the literal "lose" instead of null.
			return "lose";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** 按网络类型选择代理：cmwap 与 ctwap 经运营商的代理 */
	static HttpURLConnection open(String url) throws java.io.IOException {
		// Only spaces are escaped; all other characters in the URL are used as given.
		URL u = new URL(url.replaceAll(" ", "%20"));
		// Until device info exists, a direct connection is used.
		int type = JuziAdManager.deviceInfo == null ? 0 : JuziAdManager.deviceInfo.networkType;
		if (type == 2)
			return (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
		if (type == 8)
			return (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80)));
		return (HttpURLConnection) u.openConnection();
	}
}
