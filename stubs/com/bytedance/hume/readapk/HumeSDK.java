// Stand-in for ByteDance's HumeSDK (sub-channel read from the APK): this build has no sub-channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
