/*
 * Downloads and decodes a bitmap over HttpClient's proxy-aware connection. It returns null when
 * the URL is null, no network is connected, or the download or decoding fails.
 */
package com.dradalio.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 下载物品与横幅的图片
 */
final class ImageLoader {

	/** 下载失败时返回 null */
	Bitmap loadBitmap(String url, Context context) {
		if (url == null || !AdHelper.isAvailable(context))
			return null;
		HttpURLConnection conn = null;
		try {
			conn = HttpClient.open(url);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(8000);
			// The stream is decoded with a 5 s connect limit and an 8 s read limit.
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
