package com.dortera.qiancamera.ui.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A hint line over the camera preview: the text on a translucent dark pill.
 */
class AlphaTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        val density = resources.displayMetrics.density
        background = GradientDrawable().apply {
            setColor(0x66000000)
            cornerRadius = 16 * density
        }
        val h = (14 * density).toInt()
        val v = (6 * density).toInt()
        setPadding(h, v, h, v)
    }
}
