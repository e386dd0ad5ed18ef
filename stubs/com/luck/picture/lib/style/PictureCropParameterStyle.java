// Stand-in for PictureSelector 2 (com.luck.picture.lib.style.PictureCropParameterStyle): the crop
// screen's colours; the system crop screen used here brings its own.
package com.luck.picture.lib.style;

public class PictureCropParameterStyle {

    public PictureCropParameterStyle(int cropTitleBarBackgroundColor,
                                     int cropStatusBarColorPrimaryDark, int cropNavBarColor,
                                     int cropTitleColor, boolean isChangeStatusBarFontColor) {
    }
}
