package com.dortera.qiancamera.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A guide mask: dims the screen except a rounded hole over one target view. A tap anywhere hides
 * the mask; a tap in the hole also clicks the target.
 */
class MaskPierceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var target: View? = null
    private var radius = 0f
    private val hole = RectF()
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xB3000000.toInt() }
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Pierces the mask over target, with corners of radiusDp dp.
     */
    fun setView(target: View, radiusDp: Float) {
        this.target = target
        this.radius = radiusDp * resources.displayMetrics.density
        invalidate()
    }

    private fun updateHole(): Boolean {
        val view = target ?: return false
        if (view.width == 0 || view.height == 0) return false
        val own = IntArray(2)
        val other = IntArray(2)
        getLocationOnScreen(own)
        view.getLocationOnScreen(other)
        val left = (other[0] - own[0]).toFloat()
        val top = (other[1] - own[1]).toFloat()
        hole.set(left, top, left + view.width, top + view.height)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
        if (updateHole()) {
            canvas.drawRoundRect(hole, radius, radius, clearPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            visibility = GONE
            if (updateHole() && hole.contains(event.x, event.y)) {
                target?.performClick()
            }
        }
        return true
    }
}
