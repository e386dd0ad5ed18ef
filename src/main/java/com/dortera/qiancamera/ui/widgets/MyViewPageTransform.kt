package com.dortera.qiancamera.ui.widgets

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/**
 * Carousel look: the centred page at full size, its neighbours shrunk and dimmed the farther they
 * are from the centre.
 */
class MyViewPageTransform : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val distance = abs(position).coerceAtMost(1f)
        val scale = max(MIN_SCALE, 1 - distance * (1 - MIN_SCALE))
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = MIN_ALPHA + (1 - distance) * (1 - MIN_ALPHA)
    }

    private companion object {
        const val MIN_SCALE = 0.85f
        const val MIN_ALPHA = 0.6f
    }
}
