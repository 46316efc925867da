/*
 * Polls the shared download status once a second on its own thread and posts it to a row's text
 * view. It stops when the download flag is cleared or the thread is interrupted.
 */
package com.dradalio.main;

import android.widget.TextView;

/**
 * 下载中每秒刷新一行的进度文字
 */
final class ProgressTextUpdater implements Runnable {
	private final DownLing downLing;
	private final TextView view;

	ProgressTextUpdater(DownLing downLing, TextView view) {
		this.downLing = downLing;
		this.view = view;
	}

	@Override
	public void run() {
		while (DownloadManager.downloading) {
			downLing.handler.post(new Runnable() {
				@Override
				public void run() {
					// The status is null until the first progress update, and until then the old
					// text stays.
					if (DownloadManager.status != null)
						view.setText(DownloadManager.status);
				}
			});
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
