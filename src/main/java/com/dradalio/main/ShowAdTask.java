/*
 * Replaces whatever the recorded AdView shows with the banner's container and starts its layout
 * animation. It is skipped when no AdView is recorded.
 */
package com.dradalio.main;

/**
 * 在界面线程把横幅放进 AdView 并开始动画
 */
final class ShowAdTask implements Runnable {
	private final BannerAd banner;

	ShowAdTask(BannerAd banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		if (AdView.adview == null)
			return;
		AdView.adview.removeAllViews();
		AdView.adview.addView(banner.container);
		banner.container.startLayoutAnimation();
	}
}
