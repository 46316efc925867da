/*
 * Runs the banner loop on the given looper. Each message fetches one banner, but only when ads are
 * enabled and the network is up, then shows it. The handler then schedules the next message
 * minDelay seconds later.
 */
package com.dradalio.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

/**
 * 广告线程：每 minDelay 秒向服务器取一条横幅并显示
 */
final class AdHandler extends Handler {
	/** 广告线程在取横幅；destroy 之后（ready 为 false）停止 */
	static volatile boolean running;
	private final AdManager manager;

	AdHandler(AdManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		// Once the manager is no longer ready, the loop ends without rescheduling. Clearing
		// running lets a newly attached AdView start a new loop.
		if (!JuziAdManager.ready) {
			running = false;
			return;
		}
		if (AdManager.enabled && AdHelper.isAvailable(manager.context)) {
			String url = JuziAdManager.imageServerUrl + "/idva/banner/"
					+ Base64.encode(JuziAdManager.buildDeviceParams(AdManager.appId).toString().getBytes());
			try {
				JSONObject ad = new JSONObject(new String(Base64.decode(HttpClient.request(url))));
				new BannerAd().show(manager.context, AdManager.appId, ad.getString("caid"), ad.getString("title"), ad.getString("image"),
						ad.getString("type"), ad.getString("slotid"), ad.getString("desc"), ad.optString("animation", "null"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The next message is scheduled even after a failed fetch. For example, a minDelay of 30
		// gives a delay of 30000 ms.
		sendEmptyMessageDelayed(0, AdManager.minDelay * 1000L);
	}
}
