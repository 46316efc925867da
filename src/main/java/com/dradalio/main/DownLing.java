/*
 * Activity that lists the downloads kept for the current app id and lets the user act on them
 * through a list backed by DownLingAdapter. loadDownloads fills five parallel arrays, one slot per
 * file in the per-app download folder, with values from the download database. The adapter, touch
 * listeners and text updaters read those arrays and the loaded icons through this activity.
 * onCreate loads the data before it builds the view. onStop reloads it and refreshes the adapter,
 * so the list matches the folder when the user comes back.
 */
package com.dradalio.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class DownLing extends Activity {

    String[] apkFiles;
    String[] appNames;
    String[] statuses;
    String[] clickIds;
    Handler handler;

    RelativeLayout.LayoutParams fullLayout;
    private RelativeLayout.LayoutParams wrapLayout;
    private LinearLayout.LayoutParams linearLayout;
    /**
     * Each array holds eight corner radii; read as x/y pairs for top-left, top-right, bottom-right
     * and bottom-left, topCorners rounds only the top two corners by 5 and bottomCorners only the
     * bottom two.
     */
    float[] zeroCorners;
    long[] fileSizes;
    //圆角
    float[] roundCorners;
    float[] topCorners;
    float[] bottomCorners;
    AssetBitmap pauseIcon;
    AssetBitmap playIcon;
    AssetBitmap finishIcon;
    int pressed;
    int count;
    int selectedIndex;
    private DownloadDatabase dbHandle;
    BaseAdapter adapter;
    private ListView listView;
    DownloadDatabase db;
    DownLing self;

    public DownLing() {
        // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT sizes.
        this.fullLayout = new RelativeLayout.LayoutParams(-1, -1);
        this.wrapLayout = new RelativeLayout.LayoutParams(-1, -2);
        this.linearLayout = new LinearLayout.LayoutParams(-1, -1);
        this.zeroCorners = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        this.roundCorners = new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f};
        this.topCorners = new float[]{5.0f, 5.0f, 5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        this.bottomCorners = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 5.0f, 5.0f, 5.0f, 5.0f};
        this.pressed = 0;
        this.count = 0;
        this.selectedIndex = 0;
        this.handler = new Handler();
    }

    final void loadDownloads() {
        // Without usable storage, the user is told to insert an SD card, the global downloading
        // flag is cleared and the arrays are left untouched.
        if (AdHelper.getStoragePath() == "null") {
            Toast.makeText(this.getApplicationContext(), "请插入SD卡", 1000).show();
            DownloadManager.downloading = false;
        } else {
            File fold = new File(AdHelper.getStoragePath() + "/JuZiAD");
            File file = new File(AdHelper.getStoragePath() + "/JuZiAD/JuZiDown.db");
            if (!fold.exists()) {
                fold.mkdirs();
            }

            // Creates the database file up front so DownloadDatabase opens an existing file; a
            // failure is only printed.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (JuziAdManager.appId != null) {


                this.dbHandle = new DownloadDatabase(file);
                File f = new File(AdHelper.getStoragePath() + "/JuZiDownloads/" + JuziAdManager.appId);
                // A missing download folder gives a null listing and so zero entries; every array
                // below is sized to this count and shares its index.
                this.count = f.list() == null ? 0 : f.list().length;
                this.statuses = new String[this.count];
                this.apkFiles = new String[this.count];
                this.appNames = new String[this.count];
                this.fileSizes = new long[this.count];
                this.clickIds = new String[this.count];
                int i = this.count - 1;

                // Walks from the last entry to the first, listing the folder again on each use and
                // relying on the order staying the same. The key is the name before ".apk":
                // "game.apk" gives the key "game" and the apkFiles entry "game.apk", and that key
                // looks up the name, status, size and click id.
                while (i >= 0) {
                    this.apkFiles[i] = f.list()[i].split(".apk")[0] + ".apk";

                    this.appNames[i] = this.dbHandle.getValue(f.list()[i].split(".apk")[0]);
                    this.statuses[i] = this.dbHandle.getStatus(f.list()[i].split(".apk")[0]);
                    this.fileSizes[i] = this.dbHandle.getFileSize(f.list()[i].split(".apk")[0]);
                    this.clickIds[i] = this.dbHandle.lookup(f.list()[i].split(".apk")[0]);
                    --i;
                }
                this.dbHandle.close();
            } else {

                // Without an app id there is no folder to list, so the activity closes itself.
                finish();

            }
        }
    }

    void attachTouchListener(View view, int position) {
        view.setOnTouchListener(new ItemTouchListener(this, position, view));
    }

    void startTextUpdater(TextView view) {
        new Thread(new ProgressTextUpdater(this, view)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.self = this;
        this.loadDownloads();

        try {
            // The pause icon is kept if already loaded, while the play and finish icons are
            // reloaded each time; an IOException is printed and skips any icon after the failing
            // one.
            if (this.pauseIcon == null) {
                this.pauseIcon = AssetBitmap.load("adimage/puse.png");
            }

            this.playIcon = AssetBitmap.load("adimage/play.png");
            this.finishIcon = AssetBitmap.load("adimage/finish.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setLayoutParams(this.linearLayout);
        l.setBackgroundColor(0xffd2d3d2);
        RelativeLayout ly = new RelativeLayout(this);
        ly.setLayoutParams(this.wrapLayout);
        ly.setBackgroundDrawable(DrawableFactory.createDrawable(0xff0963b2, 32, 64, 1.0f, Theme.strokeColor, false, this.zeroCorners));
        ly.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setTextSize(16f);
        text.setText("下载管理");
        text.setTextColor(Theme.titleTextColor);
        text.setPadding(5, 8, 5, 8);
        ly.addView(text);
        l.addView(ly);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(0, 5, 0, 0);
        l.addView(linearLayout);
        this.listView = new ListView(this);
        this.adapter = new DownLingAdapter(this);
        this.listView.setPadding(5, 5, 5, 5);
        this.listView.setHorizontalScrollBarEnabled(true);
        this.listView.setAdapter(this.adapter);
        this.listView.setDividerHeight(0);
        l.addView(this.listView);
        this.setContentView(l);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back always closes this screen directly instead of using the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Drops the package receiver left registered by a finished download; an exception from
        // unregistering is printed, and the field is cleared either way.
        if (DownloadManager.receiver != null) {
            try {
                this.unregisterReceiver(DownloadManager.receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            DownloadManager.receiver = null;
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // adapter is set only in onCreate; reloading before notifyDataSetChanged keeps the
        // adapter's count in step with the refreshed arrays.
        if (this.adapter != null) {
            this.loadDownloads();
            this.adapter.notifyDataSetChanged();
        }

    }
}
