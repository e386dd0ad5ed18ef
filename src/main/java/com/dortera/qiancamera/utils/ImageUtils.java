/*
 * Prepares photos for display and storage. readPictureDegree reports the EXIF turn that
 * rotateBitmap undoes, and loadBitmap decodes at a power-of-two reduction near screen size. The
 * save methods write JPEGs through FileUtils, either to the picture folder and gallery or to the
 * upload cache.
 */
package com.dortera.qiancamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.IOException;

public class ImageUtils {

    /** How far the photo at path is turned, from its EXIF orientation: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            // Mirrored and other orientations fall to default and count as 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is treated as upright.
            return 0;
        }
    }

    /** Decodes the image at path, scaled down by powers of two to about the screen's size. */
    public static Bitmap loadBitmap(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        // Doubles while the next halving still covers the screen both ways. A 4000x6000 photo on a
        // 1080x2340 screen gets 2 (2000x3000), since 1000 is under 1080. If the bounds pass fails,
        // both sizes are -1, the loop never runs and the final decode returns null.
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Null passes through unchanged, and 0 returns the input itself rather than a copy.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Width and height swap for 90 and 270, and filtering smooths the turned pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Saves into the picture folder and shows it in the gallery; returns the file's path. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        String path = FileUtils.saveBitmap(FileUtils.getImageDir(context).getPath(), name, bitmap).getPath();
        // Only this variant scans the file into the gallery.
        GalleryUtils.refresh(context, path);
        return path;
    }

    /** Saves into the cache folder; returns the file's path. */
    public static String saveBitmap2Cache(Context context, Bitmap bitmap, String name) {
        return FileUtils.saveBitmap(FileUtils.getCacheDir(context).getPath(), name, bitmap).getPath();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as colour fills, report -1. The floor of 1
        // keeps createBitmap from throwing.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
