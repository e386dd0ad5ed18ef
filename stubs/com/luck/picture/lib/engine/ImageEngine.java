// Stand-in for PictureSelector 2 (com.luck.picture.lib.engine.ImageEngine): the image loader a
// caller hands to the picker; the system picker used here draws its own thumbnails.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
