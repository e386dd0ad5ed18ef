package com.dortera.qiancamera.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens JD goods: in the JD app when it is installed, otherwise its web page.
 */
public class JdUtils {

    /** The goods page on JD's website, in a browser the user picks under the goods' name. */
    public static void openGoodsPage(Context context, String skuId, String skuName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://item.jd.com/" + skuId + ".html"));
        context.startActivity(Intent.createChooser(intent, skuName));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openInJdApp(Context context, String skuId) {
        String params = "{\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"" + skuId + "\"}";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp.jdmobile://virtual?params=" + Uri.encode(params)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
