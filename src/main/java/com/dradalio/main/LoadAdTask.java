/*
 * Sleeps until minDelay seconds after the banner's start time, then hides the banner.
 */
package com.dradalio.main;

import android.content.Context;

/**
 * 横幅显示满 minDelay 秒后收起
 */
final class LoadAdTask implements Runnable {
	private final BannerAd banner;

	LoadAdTask(BannerAd banner, Context context) {
		this.banner = banner;
	}

	@Override
	public void run() {
		// For example, with minDelay 30 and 12 s already shown, it sleeps 18000 ms. An interrupt
		// skips the hide.
		long left = banner.startTime + AdManager.minDelay * 1000L - System.currentTimeMillis();
		try {
			if (left > 0)
				Thread.sleep(left);
		} catch (InterruptedException e) {
			return;
		}
		banner.hide();
	}
}
