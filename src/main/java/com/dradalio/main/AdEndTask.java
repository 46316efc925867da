/*
 * Releases the current DownloadState, if one is set, when the ad restarts.
 */
package com.dradalio.main;

/**
 * 广告重新开始时结束上一次的状态
 */
final class AdEndTask implements Runnable {
	@Override
	public void run() {
		if (DownloadState.current != null)
			DownloadState.current.release();
	}
}
