/*
 * Keeps boolean flags in the private "app_store" preferences file behind one lazily made,
 * synchronized singleton. The preferences are fetched from the application context on each call.
 */
package com.dortera.qiancamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortera.qiancamera.MintsApplication;

/**
 * The app's small flags (first run, guides seen), kept across starts.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;

    public static synchronized SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MintsApplication.getContext().getSharedPreferences("app_store", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but a following getBoolean already sees the new
        // value.
        prefs().edit().putBoolean(key, value).apply();
    }
}
