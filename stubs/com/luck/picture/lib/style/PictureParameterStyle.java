// Stand-in for PictureSelector 2 (com.luck.picture.lib.style.PictureParameterStyle): the picker's
// look; the system picker used here has its own.
package com.luck.picture.lib.style;

public class PictureParameterStyle {
    public boolean isChangeStatusBarFontColor;
}
