/*
 * Writes the AdPublisher's log lines to the Android log at info and error levels.
 */
package com.sydedor.AdPublisher;

import android.util.Log;

/**
 * AdPublisher 的日志
 */
final class Logger {
    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
