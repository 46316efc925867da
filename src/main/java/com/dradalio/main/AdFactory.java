/*
 * Builds the banner's network side. ServerAd reports clicks to the image server and fetches banner
 * bitmaps, and it stops returning bitmaps once Destroy has been called.
 */
package com.dradalio.main;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * 创建横幅广告的网络实现（广告服务器 imageServerUrl）
 */
final class AdFactory {

	static IMyAD create() {
		return new ServerAd();
	}

	private static final class ServerAd implements IMyAD {
		private boolean destroyed;

		@Override
		public void Destroy() {
			destroyed = true;
		}

		@Override
		public void setAdListener(final Context context, String appId, String caid, String slot) {
			JSONObject data = new JSONObject();
			JSONObject request = new JSONObject();
			try {
				data.put("app_list_id", appId);
				data.put("market_list_id", AdManager.marketId);
				data.put("caid", caid);
				data.put("slotid", slot);
				data.put("imei", JuziAdManager.deviceInfo.imei);
				data.put("usrdata", AppConnect.usrdate);
				request.put("data", data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The click payload is the JSON request, Base64-encoded into the URL path. If a put
			// failed, the partly filled object is still sent.
			final String url = JuziAdManager.imageServerUrl + "/idva/adclick/" + Base64.encode(request.toString().getBytes());
			// The report runs on its own thread so the caller is not blocked. Its response is
			// ignored, and nothing is sent when no network is connected.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (AdHelper.isAvailable(context))
						HttpClient.request(url);
				}
			}).start();
		}

		@Override
		public Bitmap getimageAd(String slot, Context context) {
			// After Destroy this returns null without downloading anything.
			return destroyed ? null : new ImageLoader().loadBitmap(slot, context);
		}
	}
}
