/*
 * Handles a tap on a download-list row. Tapping the file being downloaded stops the download and
 * refreshes the list, and tapping a finished file hands it to DownloadManager.
 */
package com.dradalio.main;

import android.view.MotionEvent;
import android.view.View;

/**
 * 下载管理的一行：正在下载的暂停，已完成的安装
 */
final class ItemTouchListener implements View.OnTouchListener {
	private final DownLing downLing;
	private final int position;

	ItemTouchListener(DownLing downLing, int position, View row) {
		this.downLing = downLing;
		this.position = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		String apk = downLing.apkFiles[position];
		// A row matches the active download when its file name equals baseName plus ".apk".
		// Clearing the flag also ends ProgressTextUpdater's loop.
		if (DownloadManager.downloading && apk.equals(DownloadManager.baseName + ".apk")) {
			DownloadManager.downloading = false;
			downLing.loadDownloads();
			downLing.adapter.notifyDataSetChanged();
		} else if ("已完成".equals(downLing.statuses[position])) {
			// 文件已完整：DownloadManager 直接打开安装并等待安装完成的广播
			new DownloadManager().startDownload(downLing, null, apk, downLing.fileSizes[position], downLing.clickIds[position], false);
		}
		return true;
	}
}
