package com.dortera.qiancamera.utils;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picker's image engine. The system picker draws its own thumbnails, so there is nothing to
 * load here.
 */
public class GlideEngine implements ImageEngine {
    private static final GlideEngine INSTANCE = new GlideEngine();

    public static GlideEngine createGlideEngine() {
        return INSTANCE;
    }
}
