/*
 * Records the package named in a broadcast's "package" extra as watched in the service's shared
 * cache, so a later install of it is noticed.
 */
package com.sydedor.AdPublisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * com.sydedor.AdPublisher.WatchInstall：记下要等待安装的应用（extra "package"）
 */
final class WatchReceiver extends BroadcastReceiver {
    private final AdsService service;

    WatchReceiver(AdsService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package");
        // A broadcast without the extra is dropped.
        if (packageName == null)
            return;
        Logger.info("DTN.AdPublisher", "watch install: " + packageName);
        // A second watch of the same package resets its entry to watched, even after an install.
        synchronized (service.cache) {
            service.cache.put(packageName, DownloadThread.WATCHED);
        }
    }
}
