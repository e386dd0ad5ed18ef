package com.dortera.qiancamera.utils;

import android.content.Context;
import android.os.Environment;

import com.dortera.qiancamera.MintsApplication;

import java.io.File;

/**
 * Where photos taken with the camera from the picker are kept.
 */
public class ImageSavePath {

    public static String getSavePath() {
        Context context = MintsApplication.getContext();
        return FileUtils.dir(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), new File(context.getFilesDir(), "DCIM")).getPath();
    }
}
