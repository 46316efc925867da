/*
 * Fetches a file over HTTP into a ".temp" file beside savePath, resuming from that file's current
 * length, and on completion records it, renames it and opens the system installer. State is shared
 * through the owner DownloadManager: its static connection, downloading flag, base name and
 * status, plus its fields for sizes, progress, handler and database. Clearing
 * DownloadManager.downloading elsewhere stops the read loop at the next buffer. At most two
 * attempts run, and a timeout on the first makes the second start from an empty temp file.
 */
package com.dradalio.main;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

final class DownloadTask implements Runnable {
    DownloadTask(
            final DownloadManager owner,
            final String savePath,
            final String url) {
        this.owner = owner;
        this.savePath = savePath;
        this.url = url;
    }

    final DownloadManager owner;

    @Override
    public final void run() {
        DownloadManager.connection = null;
        paused = false;
        boolean resume = true;

        for (int i = 0; i < 2; i++) {
            try {
                if (!resume) {
                    new File(this.savePath + ".temp").delete();
                }
                final RandomAccessFile sink =
                        new RandomAccessFile(this.savePath + ".temp", "rwd");
                // The temp file's length is the resume point; a file longer than the expected
                // total is deleted and the whole download restarts through the owner.
                long count = sink.length();
                if (count > this.owner.totalSize) {
                    new File(this.savePath + ".temp").delete();
                    this.owner.downloadInBackground(this.savePath, this.url);
                    return;
                }
                final String encUrl = this.url.replaceAll(" ", "%20");
                owner.sourceUrl = new URL(encUrl);
                // The device's network type chooses an HTTP proxy for the connection; any other
                // value connects directly.
                if (JuziAdManager.deviceInfo.networkType == 2) {
                    final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
                    DownloadManager.connection = (HttpURLConnection) owner.sourceUrl.openConnection(proxy);
                } else if (JuziAdManager.deviceInfo.networkType == 8) {
                    final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
                    DownloadManager.connection = (HttpURLConnection) owner.sourceUrl.openConnection(proxy);
                } else {
                    DownloadManager.connection = (HttpURLConnection) owner.sourceUrl.openConnection();
                }
                DownloadManager.connection.setRequestMethod("GET");
                DownloadManager.connection.setReadTimeout(8000);
                DownloadManager.connection.setConnectTimeout(5000);
                if (resume) {
                    // Asks only for the missing bytes: with 4000 bytes on disk and totalSize 10000
                    // the header is "bytes=4000-10000", and the seek below appends at 4000.
                    DownloadManager.connection.setRequestProperty("RANGE", "bytes=" + count + "-" + this.owner.totalSize);
                }
                final InputStream source = DownloadManager.connection.getInputStream();
                int n;

                final byte buffer[] = new byte[this.owner.bufferSize];
                sink.seek(count);
                this.owner.timestamp = System.currentTimeMillis();
                // Progress is the temp file length after each write, and each buffer posts one
                // ProgressUpdate to the owner's handler.
                while ((n = source.read(buffer)) != -1 && DownloadManager.downloading) {
                    sink.write(buffer, 0, n);
                    count = sink.length();
                    this.owner.progress = (int) count;
                    this.owner.handler.post(new ProgressUpdate(this));
                }
                sink.close();
                source.close();
                // Only a read that finished with the flag still set counts as complete.
                if (DownloadManager.downloading) {
                    File file = new File(AdHelper.getStoragePath() + "/JuZiAD/JuZiDown.db");
                    this.owner.database = new DownloadDatabase(file);
                    // The click id is read before the row is removed, so the rewritten record
                    // keeps it alongside the new status.
                    String clickId = this.owner.database.lookup(DownloadManager.baseName);
                    this.owner.database.remove(DownloadManager.baseName);
                    this.owner.database.insertRecord(DownloadManager.baseName, this.owner.totalSize, this.owner.apkFile, this.url, "已完成", clickId);
                    this.owner.database.close();
                    this.owner.showNotification("正在下载", this.owner.apkFile, "已完成");
                    new File(this.savePath + ".temp").renameTo(new File(this.savePath));
                    Intent appWebIntent = new Intent(Intent.ACTION_VIEW);
                    appWebIntent.setDataAndType(Uri.fromFile(new File(this.owner.savedPath)),
                            "application/vnd.android.package-archive");
                    DownloadManager.appContext.startActivity(appWebIntent);
                    // Updates and fresh installs use separate static receiver slots, which
                    // WebActivity and DownLing unregister when they resume.
                    if (this.owner.isUpdate) {
                        DownloadManager.altReceiver = new PackageAddedReceiver(DownloadManager.baseName);
                        this.owner.registerPackageReceiver(DownloadManager.altReceiver);
                    } else {
                        DownloadManager.receiver = new PackageAddedReceiver(DownloadManager.baseName);
                        this.owner.registerPackageReceiver(DownloadManager.receiver);
                    }
                    DownloadManager.downloading = false;
                    // Setting paused stops the finally block from posting a pause notification
                    // over the completion one.
                    this.paused = true;
                    break;
                }
            } catch (final Exception e) {
                // e.toString() begins with the class name, so a "Timeout" match sits above
                // position zero; a timeout on the second attempt, or any other failure, ends the
                // download.
                if (i == 0 && e.toString().indexOf("Timeout") > 0) {
                    e.printStackTrace();
                    // after a timeout, retry once from an empty temp file
                    resume = false;
                } else {
                    e.printStackTrace();
                    DownloadManager.downloading = false;
                    break;
                }
            } finally {
                if (DownloadManager.connection != null) {
                    DownloadManager.connection.disconnect();
                }
                // Runs after every attempt: when downloading is off and the task has not
                // completed, the pause notification shows the last status, with null shown as
                // empty.
                if (!DownloadManager.downloading & !this.paused) {
                    if (DownloadManager.status == null) {
                        DownloadManager.status = "";
                    }
                    this.owner.showNotification("暂停",
                            this.owner.apkFile,
                            DownloadManager.status + "(暂停中)");
                }
            }
        }
    }

    private final String savePath, url;
    private boolean paused;
}
