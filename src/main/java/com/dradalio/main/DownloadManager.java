/*
 * Decides whether to install an APK that is already on disk or to fetch it in the background.
 * startDownload must run first: it sets the static appContext and baseName, the expected totalSize
 * and the URL. It then creates or refreshes a DownloadDatabase record keyed by baseName.
 * installOrDownload then checks the target file's length against totalSize. On a match it opens
 * the system package installer and registers a package-added receiver; otherwise it starts a
 * DownloadTask thread. Static fields such as downloading and baseName are shared with the list
 * adapter.
 */
package com.dradalio.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadManager {
	URL sourceUrl = null;
	int progress;
	long totalSize;
	private String url;
	protected static Context appContext;
	public static String status;
	DownloadDatabase helper;
	DownloadDatabase database;
	private String storageDir;
	String apkFile;
	/**
	 * Set true when a background task starts and reset after an install attempt. DownLingAdapter
	 * reads it to choose a row's icon.
	 */
	protected static boolean downloading = false;
	protected static PackageAddedReceiver receiver = null;

	/**
	 * 用于版本升级的receiver
	 */
	protected static PackageAddedReceiver altReceiver = null;

	protected static HttpURLConnection connection = null;
	boolean isUpdate = false;
	int bufferSize = 4096;
	public static String baseName;
	long timestamp;
	String savedPath;
	Handler handler = new Handler();
	private Intent intent;

	/**
	 * 安装或者下载文件
	 * 
	 * @param file
	 */
	private void installOrDownload(String file) {
		// This activity intent is kept in a field because showNotification builds its tap target
		// from it. It must therefore be set before the first notification.
		intent = new Intent();
		intent.setClass(appContext, DownLing.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.storageDir = Environment.getExternalStorageDirectory() + "/";
		// When no storage path is reported, savedPath and the checked file use the folder path
		// without the external-storage prefix.
		if (AdHelper.getStoragePath() == "null") {
			String storageDir = "/JuZiDownloads/" + JuziAdManager.appId + "/";
			createDirectory(storageDir);
			savedPath = storageDir + file;
			try {
				// isFileComplete deletes a file of the wrong length as a side effect, so a partial
				// file is gone before the new download begins.
				if (isFileComplete(storageDir + file)) {
					try {
						Intent install = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri
								.fromFile(new File(storageDir + file));
						install.setDataAndType(uri,
								"application/vnd.android.package-archive");
						appContext.startActivity(install);
						// isUpdate picks which static receiver slot holds the new receiver. A
						// later call replaces that slot's previous value.
						if (isUpdate) {
							altReceiver = new PackageAddedReceiver(
									this.baseName);
							registerPackageReceiver(altReceiver);
						} else {
							receiver = new PackageAddedReceiver(this.baseName);
							registerPackageReceiver(receiver);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even if starting the installer throws, so the flag never stays set
						// after an install attempt.
						downloading = false;
					}
				} else
					downloadInBackground(storageDir + file, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String storageDir = "/JuZiDownloads/" + JuziAdManager.appId + "/";
			createDirectory(storageDir);
			savedPath = this.storageDir + storageDir + file;

			try {
				/**
				 * 在下载前先检查文件是否存在，存在则直接安装。不存在就开始下载
				 */
				if (isFileComplete(this.storageDir + storageDir + file)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri
								.fromFile(new File(this.storageDir
										+ storageDir + file));
						intent.setDataAndType(uri,
								"application/vnd.android.package-archive");
						appContext.startActivity(intent);
						if (isUpdate) {
							altReceiver = new PackageAddedReceiver(
									this.baseName);
							registerPackageReceiver(altReceiver);
						} else {
							receiver = new PackageAddedReceiver(this.baseName);
							registerPackageReceiver(receiver);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						downloading = false;
					}
				} else {
					downloadInBackground(this.storageDir + storageDir + file, url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Notification notification;
	private PendingIntent contentIntent;
	private NotificationManager notificationManager;

	/**
	 * 向状态栏中展现相关信息
	 * 
	 * @param tickerText
	 * @param title
	 * @param text
	 */
	final void showNotification(String tickerText, String title, String text) {
		String msg = null;
		if (text == null) {
			msg = "";
		} else {
			msg = text;
		}

		// The manager, tap intent and notification object are created once and then reused. The
		// tap intent captures whatever intent held on the first call.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (contentIntent == null) {
			contentIntent = PendingIntent.getActivity(appContext, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}

		if (notification == null)
			notification = new Notification();

		// Completed or paused messages show the finished icon; every other message shows the
		// in-progress icon.
		if (msg.equals("已完成") || (msg.contains("暂停中"))) {
			notification.icon = android.R.drawable.stat_sys_download_done;
		} else {
			notification.icon = android.R.drawable.stat_sys_download;

		}
		notification.tickerText = tickerText;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(appContext, title, msg, contentIntent);
		// The fixed id 0 means each call replaces the same status-bar entry instead of adding
		// another.
		notificationManager.notify(0, notification);
	}

	private File createDirectory(String dir) {
		File file = new File(this.storageDir + dir);

		// The result of mkdirs is not checked, so the returned File may point to a folder that was
		// not created.
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	private boolean isFileComplete(String file) {
		boolean flag = false;

		File checkedFile = new File(file);

		// A missing file has length 0. So with totalSize 0, a missing file passes the length test
		// but exists() returns false. With totalSize 1024 and a 512-byte file, the file is deleted
		// and false is returned.
		if (checkedFile.length() == this.totalSize) {
			flag = checkedFile.exists();
		} else {
			checkedFile.delete();
		}

		return flag;
	}

	/**
	 * 注册成功安装apk的广播接收
	 * 
	 * @param receiver
	 */
	static void registerPackageReceiver(PackageAddedReceiver receiver) {

		try {
			// Matching the "package" data scheme is required, because PACKAGE_ADDED broadcasts
			// carry a package: URI and would not match without it.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addDataScheme("package");
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			appContext.registerReceiver(receiver, intentFilter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 下载
	 * 
	 * @param ctx
	 * @param link
	 * @param file
	 * @param size
	 * @param clickId
	 * @param updateMode
	 */
	public final void startDownload(Context ctx, String link, String file,
			long size, String clickId, boolean updateMode) {
		this.isUpdate = updateMode;
		appContext = ctx;
		this.totalSize = size;
		this.url = link;
		apkFile = file;
		// For "game.apk" this gives "game", the key used for database records and for matching
		// list rows.
		baseName = file.split(".apk")[0];
		if (AdHelper.getStoragePath() == "null") {
			Toast.makeText(ctx.getApplicationContext(), "请插入SD卡", 1000).show();
		} else {
			database = new DownloadDatabase(new File(AdHelper.getStoragePath()
					+ "/JuZiAD/JuZiDown.db"));

			// An existing record keeps its status but is re-inserted with the new clickId. A
			// completed record whose stored size is "0" is re-inserted with the given size. A
			// record with a null status falls through to the fresh insert below.
			if (database.lookup(baseName) != null) {
				status = database.getStatus(baseName);
				if (status != null) {
					if (status.equals("已完成")) {
						if ("0".equals(database.getSize(baseName))) {
							database.remove(baseName);
							database.insertRecord(baseName, size, file, link,
									"已完成", clickId);
						}
						database.close();
						installOrDownload(file);
						return;
					}

					database.remove(baseName);
					database.insertRecord(baseName, size, file, link, status,
							clickId);
					database.close();
					installOrDownload(file);
					return;
				}
			}
			// New records start at "0kb/<total>kb" using integer division. For example, a size of
			// 2048000 gives "0kb/2000kb".
			database.insertRecord(baseName, size, file, link, 0 + "kb/" + size
					/ 1024 + "kb", clickId);
			database.close();
		}
		// This is also reached when no storage is available, after the toast, without touching the
		// database.
		installOrDownload(file);
	}

	/**
	 * 后台下载
	 * 
	 * @param apkPath
	 * @param url
	 */
	protected final void downloadInBackground(String apkPath, String url) {
		// A new thread is started on every call. The task receives this manager so it can read and
		// update the shared fields.
		showNotification("读取数据", "正在获取下载数据", "");
		downloading = true;
		Thread task = new Thread(new DownloadTask(this, apkPath, url));
		task.start();
	}
}
