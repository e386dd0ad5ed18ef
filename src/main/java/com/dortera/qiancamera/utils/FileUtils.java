package com.dortera.qiancamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's folders: saved pictures, and a cache for compressed copies.
 */
public class FileUtils {

    /** Where finished pictures are saved. */
    public static File getImageDir(Context context) {
        return dir(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), new File(context.getFilesDir(), "Pictures"));
    }

    /** Where compressed copies go before an upload. */
    public static File getCacheDir(Context context) {
        File external = context.getExternalCacheDir();
        return dir(external == null ? null : new File(external, "compress"), new File(context.getCacheDir(), "compress"));
    }

    /** Writes the bitmap as a JPEG to dirPath/name. */
    public static File saveBitmap(String dirPath, String name, Bitmap bitmap) {
        File file = new File(dirPath, name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtils.e(e);
        }
        return file;
    }

    static File dir(File preferred, File fallback) {
        File dir = preferred != null ? preferred : fallback;
        dir.mkdirs();
        return dir;
    }
}
