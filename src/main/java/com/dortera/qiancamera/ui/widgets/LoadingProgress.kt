package com.dortera.qiancamera.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * A rounded progress bar with its percentage under it. startOneAnim runs it from 0 to 99 % over
 * three seconds; setCompleteNoAnim shows 100 % at once.
 */
class LoadingProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val density = resources.displayMetrics.density
    private var progress = 0
    private var animator: ValueAnimator? = null
    private val bar = RectF()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE5E5E5.toInt() }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2F7BFF.toInt() }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 14 * density
        textAlign = Paint.Align.CENTER
    }

    fun startOneAnim() {
        animator?.cancel()
        animator = ValueAnimator.ofInt(0, 99).apply {
            duration = 3000
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    fun setCompleteNoAnim() {
        animator?.cancel()
        animator = null
        progress = 100
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = (BAR_HEIGHT + 32) * density
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wanted.toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = BAR_HEIGHT * density
        val r = h / 2
        bar.set(0f, 0f, width.toFloat(), h)
        canvas.drawRoundRect(bar, r, r, trackPaint)
        bar.right = width * progress / 100f
        canvas.drawRoundRect(bar, r, r, fillPaint)
        canvas.drawText("$progress%", width / 2f, h + 24 * density, textPaint)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val BAR_HEIGHT = 8
    }
}
