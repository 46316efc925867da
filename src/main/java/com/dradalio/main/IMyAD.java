/*
 * The contract for a banner's network side; AdFactory's ServerAd reports clicks asynchronously and
 * fetches images.
 */
package com.dradalio.main;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 横幅广告的网络部分：取图片、上报点击
 */
interface IMyAD {
	void Destroy();

	/** 上报一次点击 */
	void setAdListener(Context context, String appId, String caid, String slot);

	/** 横幅的图片；失败时为 null */
	Bitmap getimageAd(String slot, Context context);
}
