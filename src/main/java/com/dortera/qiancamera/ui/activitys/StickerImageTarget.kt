/*
 * Glide target for one sticker: when its bitmap arrives, it sizes the sticker to the image's
 * aspect ratio, shows the bitmap, then has MultiBodySegActivity restack all layers.
 */
package com.dortera.qiancamera.ui.activitys

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.dortera.qiancamera.ui.widgets.StickerContainer
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class StickerImageTarget(
    private val container: StickerContainer,
    private val activity: MultiBodySegActivity
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        // Width over height as a float; for example, 600×900 gives about 0.667.
        val ratio = bitmap.width * 1f / bitmap.height
        container.stickerImageView.changeSelfLp(ratio)
        container.setImageBitmap(bitmap)
        activity.updateLayerOrder()
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // this is the required method
        // do nothing
    }
}
