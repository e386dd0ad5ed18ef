// Stand-in for PictureSelector 2 (com.luck.picture.lib.style.PictureWindowAnimationStyle): the
// picker's enter and exit animations; the system picker used here brings its own.
package com.luck.picture.lib.style;

public class PictureWindowAnimationStyle {

    public void ofAllAnimation(int enterAnimation, int exitAnimation) {
    }
}
