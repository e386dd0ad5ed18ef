/*
 * Handles its own touch stream by changing the view's translation and scale properties, so the
 * image moves and grows as a whole inside its parent. A gesture starts as a drag, and a second
 * finger switches it to pinch until UP or CANCEL. Within that gesture dragging does not resume,
 * even after one finger lifts. The border is drawn after the normal image drawing, on top of it.
 */
package com.dortera.qiancamera.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.hypot

/**
 * An image the finger moves (one finger) and scales (two fingers), never above the maximum scale
 * factor nor below half size. With the border open it draws a thin frame around itself.
 */
class TransformativeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var maxScaleFactor = 3f
    private var openBorder = true
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.displayMetrics.density
        color = Color.WHITE
    }
    private var lastRawX = 0f
    private var lastRawY = 0f
    private var startDistance = 0f
    private var startScale = 1f
    private var pinching = false

    fun setMaxScaleFactor(maxScaleFactor: Float) {
        this.maxScaleFactor = maxScaleFactor
        // Lowering the maximum also clamps the current scale at once. scaleY follows scaleX
        // because this class always sets the two together.
        if (scaleX > maxScaleFactor) {
            scaleX = maxScaleFactor
            scaleY = maxScaleFactor
        }
    }

    fun setOpenBorder(open: Boolean) {
        openBorder = open
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (openBorder) {
            // A stroke is centred on its path, so insetting the rectangle by half the stroke width
            // keeps the whole line inside the view. For example, at density 2 the stroke is 2 px
            // and the rectangle runs from 1 to width−1.
            val half = borderPaint.strokeWidth / 2
            canvas.drawRect(half, half, width - half, height - half, borderPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pinching = false
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                pinching = true
                startDistance = spacing(event)
                startScale = scaleX
            }
            MotionEvent.ACTION_MOVE -> if (pinching && event.pointerCount >= 2) {
                if (startDistance > 0) {
                    // Scale is relative to the gesture start: from 1.0, fingers going from 100 to
                    // 250 apart give 2.5, clamped to [0.5, max]. maxOf keeps the range valid if
                    // the maximum was set below 0.5.
                    val scale = (startScale * spacing(event) / startDistance).coerceIn(MIN_SCALE, maxOf(MIN_SCALE, maxScaleFactor))
                    scaleX = scale
                    scaleY = scale
                }
            } else if (!pinching) {
                // Raw screen coordinates are used because the view's own coordinates shift as its
                // translation changes, which would feed back into the delta.
                translationX += event.rawX - lastRawX
                translationY += event.rawY - lastRawY
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> pinching = false
        }
        // Consuming every event, DOWN included, keeps the following MOVE and UP events coming to
        // this view.
        return true
    }

    /**
     * Distance between the first two fingers, in the image's own coordinates times its scale.
     */
    private fun spacing(event: MotionEvent): Float =
        hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) * scaleX

    private companion object {
        const val MIN_SCALE = 0.5f
    }
}
