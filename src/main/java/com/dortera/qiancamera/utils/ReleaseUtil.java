package com.dortera.qiancamera.utils;

import com.bumptech.glide.Glide;
import com.dortera.qiancamera.MintsApplication;

public class ReleaseUtil {

    /** Frees the images held in memory, after a screen that showed large ones. */
    public static void release() {
        Glide.get(MintsApplication.getContext()).clearMemory();
    }
}
