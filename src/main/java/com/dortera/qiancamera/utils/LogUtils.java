/*
 * Forwards log calls to android.util.Log. e(Throwable) logs under one fixed tag with the
 * throwable's message and stack trace.
 */
package com.dortera.qiancamera.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "qiancamera";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
