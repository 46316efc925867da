/*
 * Formats the owner's progress in kilobytes, for example "512kb/2048kb" for 524288 of 2097152
 * bytes, and refreshes the notification while downloading.
 */
package com.dradalio.main;

/**
 * 下载进度：更新状态文字与通知栏
 */
final class ProgressUpdate implements Runnable {
	private final DownloadTask task;

	ProgressUpdate(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		DownloadManager owner = task.owner;
		DownloadManager.status = owner.progress / 1024 + "kb/" + owner.totalSize / 1024 + "kb";
		if (DownloadManager.downloading)
			owner.showNotification("正在下载", owner.apkFile, DownloadManager.status);
	}
}
