/*
 * Converts dp to pixels by the system density and rounds, so 10 dp at density 2.75 gives 28.
 */
package com.dortera.qiancamera.utils;

import android.content.res.Resources;

public class DensityUtils {

    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
