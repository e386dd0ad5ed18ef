package com.dortera.qiancamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortera.qiancamera.MintsApplication;

import java.util.UUID;

/**
 * This install's device id: a random UUID made on first use and kept until the app's data is
 * cleared.
 */
public class DeviceUuidFactory {
    private static final String PREFS = "device_id";
    private static final String KEY_UUID = "device_uuid";

    public UUID getDeviceUuid() {
        SharedPreferences prefs = MintsApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_UUID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, stored).apply();
        }
        return UUID.fromString(stored);
    }
}
