/*
 * Removes the banner's container from the recorded AdView; it does nothing when no AdView is
 * recorded.
 */
package com.dradalio.main;

/**
 * 在界面线程把横幅从 AdView 移走
 */
final class HideAdTask implements Runnable {
	private final BannerAd banner;

	HideAdTask(BannerAd banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		if (AdView.adview != null)
			AdView.adview.removeView(banner.container);
	}
}
