package com.dortera.qiancamera.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class GalleryUtils {

    /** Lets the gallery find the file at path. */
    public static void refresh(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
