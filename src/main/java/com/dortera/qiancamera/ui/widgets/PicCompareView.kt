package com.dortera.qiancamera.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Before and after, one over the other: the original on the left of a divider, the effect on its
 * right; the finger drags the divider. With a single image (setSimpleImage) it is a plain picture.
 */
class PicCompareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val beforeView = ImageView(context)
    private val afterView = ImageView(context)
    private val divider = View(context)
    private var split = 0.5f
    private var comparing = false

    init {
        beforeView.scaleType = ImageView.ScaleType.FIT_CENTER
        afterView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(beforeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(afterView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        divider.setBackgroundColor(Color.WHITE)
        addView(divider, LayoutParams((2 * resources.displayMetrics.density).toInt(), LayoutParams.MATCH_PARENT))
        showCompare(false)
    }

    /**
     * One picture (a URL or a file path), nothing to compare.
     */
    fun setSimpleImage(path: String) {
        showCompare(false)
        Glide.with(this).load(path).into(beforeView)
    }

    fun setImageUrl(before: String, after: String) {
        showCompare(true)
        Glide.with(this).load(before).into(beforeView)
        Glide.with(this).load(after).into(afterView)
    }

    fun setImageUrl(before: Int, after: Int) {
        showCompare(true)
        beforeView.setImageResource(before)
        afterView.setImageResource(after)
    }

    private fun showCompare(compare: Boolean) {
        comparing = compare
        afterView.visibility = if (compare) View.VISIBLE else View.GONE
        divider.visibility = if (compare) View.VISIBLE else View.GONE
        applySplit()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applySplit()
    }

    private fun applySplit() {
        val x = (width * split).toInt()
        afterView.clipBounds = Rect(x, 0, width, height)
        divider.translationX = x - divider.layoutParams.width / 2f
        afterView.invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!comparing || width == 0) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                split = (event.x / width).coerceIn(0f, 1f)
                applySplit()
            }
        }
        return true
    }
}
