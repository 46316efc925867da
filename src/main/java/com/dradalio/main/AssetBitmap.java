/*
 * Loads a bitmap from the app's assets, or from the classpath when no app context is set. When the
 * file cannot be opened, it wraps a null bitmap instead.
 */
package com.dradalio.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * assets 中的图片（adimage/*.png）；找不到图片时 getBitmap() 为 null
 */
final class AssetBitmap {
	private final Bitmap bitmap;

	private AssetBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	static AssetBitmap load(String path) throws IOException {
		InputStream in = null;
		try {
			if (JuziAdManager.appContext != null)
				in = JuziAdManager.appContext.getAssets().open(path);
			else
				in = AssetBitmap.class.getResourceAsStream("/assets/" + path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing asset gives a wrapper holding null rather than an exception, but an error
		// while closing the stream still propagates.
		if (in == null)
			return new AssetBitmap(null);
		try {
			return new AssetBitmap(BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
	}

	Bitmap getBitmap() {
		return bitmap;
	}
}
