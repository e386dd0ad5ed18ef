/*
 * Puts plain text on the system clipboard through the application context, replacing whatever clip
 * was there.
 */
package com.dortera.qiancamera.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dortera.qiancamera.MintsApplication;

public class ClipboardUtils {

    public static void copyText(String text) {
        ClipboardManager manager = (ClipboardManager) MintsApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label, not its content.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
