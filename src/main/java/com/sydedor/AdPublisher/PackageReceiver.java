/*
 * Marks a watched package as installed when a package broadcast names it, and wakes the threads
 * waiting on the service's shared cache.
 */
package com.sydedor.AdPublisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 应用安装完成：被等待的应用交给工作线程去领取奖励
 */
final class PackageReceiver extends BroadcastReceiver {
    private final AdsService service;

    PackageReceiver(AdsService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null)
            return;
        String packageName = intent.getData().getSchemeSpecificPart();
        // The cache is the monitor the waiting threads use, so both the update and notifyAll must
        // hold its lock.
        synchronized (service.cache) {
            // Packages that were never watched are ignored.
            if (service.cache.containsKey(packageName)) {
                service.cache.put(packageName, DownloadThread.INSTALLED);
                service.cache.notifyAll();
            }
        }
    }
}
