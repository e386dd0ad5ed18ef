// Stand-in for PictureSelector 2 (com.luck.picture.lib.entity.LocalMedia): one picked file.
package com.luck.picture.lib.entity;

/**
 * Keeps only path; PictureSelector's LocalMedia also stores the other five constructor arguments.
 */
public class LocalMedia {
    private final String path;
    private String realPath;
    private String androidQToPath;

    public LocalMedia(String path, long duration, boolean checked, int position, int num,
                      int chooseModel) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public void setAndroidQToPath(String androidQToPath) {
        this.androidQToPath = androidQToPath;
    }

    public String getRealPath() {
        return realPath;
    }

    public String getAndroidQToPath() {
        return androidQToPath;
    }
}
