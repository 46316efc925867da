/*
 * Holds process-wide ad settings in static fields whose defaults are set once at class load, and
 * starts the ad worker when constructed. The constructor picks the app and market ids, marks
 * JuziAdManager ready and records itself as the single instance. It then starts a background
 * looper and gives its AdHandler a first message. releaseMemory later posts to that same handler,
 * so it needs the constructor to have run, while destroy and resetAd turn the shared ready flag
 * off and back on.
 */
package com.dradalio.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

final class AdManager {
    protected static String appId;
    protected static String marketId;
    private AdHandler threadHandler;
    Context context;
    private HandlerThread thread;
    protected static float textSize;
    protected static int textColor;
    static DownloadState receiver;
    private static AdManager instance;
    protected static int strokeColor;
    protected static float shadowDx;
    protected static float shadowDy;
    protected static float shadowRadius;
    protected static int offset;
    private static IMyAD adImpl;
    protected static Drawable background;
    protected static int minDelay;
    private static int defaultDelay;
    protected static boolean enabled;
    private static boolean loaded;

    static {
        background = null;
        offset = 0;
        minDelay = 20;
        defaultDelay = 20;
        enabled = true;
        textSize = 15.0f;
        textColor = 0xff000000;
        strokeColor = 0xff000000;
        shadowDx = 0f;
        shadowDy = 0f;
        shadowRadius = 0f;
        loaded = false;
        // The ad implementation is created once, when the class loads, and getAd hands the same
        // object to every caller.
        adImpl = AdFactory.create();
    }

    protected AdManager(Context context) {
        appId = JuziAdManager.appId;
        marketId = JuziAdManager.marketId;
        try {
            // Reads the ids from manifest meta-data only when AppConnect.appid_a is a suffix of
            // the literal "false"; otherwise the AppConnect ids win. A failure in the meta-data
            // path, such as a missing JUZI_APPID, is printed and leaves the ids copied from
            // JuziAdManager above.
            if ("false".endsWith(AppConnect.appid_a)) {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;
                AdManager.appId = bundle.get("JUZI_APPID").toString();
                try {
                    AdManager.marketId = bundle.get("MARKET_ID").toString();
                }catch (Exception e) {
                    // A missing or unreadable MARKET_ID falls back to "juzi" without undoing the
                    // app id already read.
                    AdManager.marketId = "juzi";
                }
            }else {
                appId = AppConnect.appid_a;
                marketId = AppConnect.marketid_a;
            }
        }catch (Exception e2) {
            e2.printStackTrace();
        }
        JuziAdManager.ready = true;
        instance = this;
        this.context = context;
        this.thread = new HandlerThread("JuZiAD_thread");
        this.thread.start();
        this.threadHandler = new AdHandler(this, this.thread.getLooper());
        // The empty message starts AdHandler's work on the new thread instead of the caller's.
        this.threadHandler.obtainMessage().sendToTarget();
    }

    protected static synchronized IMyAD getAd() {
        return adImpl;
    }


    public static void setMinDelay(int minDelay_) {
        // Clamps to the default floor: with defaultDelay 20, a request of 10 or 20 stores 20, and
        // 45 stores 45.
        minDelay = (minDelay_ <= defaultDelay) ? defaultDelay : minDelay_;
    }


    protected static void releaseMemory() {
        System.gc();
        if (enabled&JuziAdManager.ready) {
            try {
                Thread.sleep(0L);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (JuziAdManager.ready) {
                // GcTask runs on the ad thread; instance is set only by the constructor, so this
                // needs an AdManager to exist.
                AdManager.instance.threadHandler.post(new GcTask());
            }
        }
    }

    protected static void destroy() {
        if (receiver != null) {
            receiver.release();
        }
        getAd().Destroy();
        JuziAdManager.ready = false;
    }

    protected static void destroyAll() {
        if (receiver != null) {
            receiver.release();
        }
        getAd().Destroy();
        JuziAdManager.ready = false;
    }


    protected static void resetAd() {
        // Revives ads only when they were stopped and an AdView exists; the end task gets its own
        // new thread so the caller is not held up.
        if (!JuziAdManager.ready&AdView.adview != null) {
            JuziAdManager.ready = true;
            if (receiver != null & DownloadState.current != null) {
                HandlerThread t = new HandlerThread("juziadend_thread");
                t.start();
                new Handler(t.getLooper()).post(new AdEndTask());
            }
        }
    }
}
