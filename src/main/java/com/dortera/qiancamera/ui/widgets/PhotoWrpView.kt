package com.dortera.qiancamera.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The ID photo preview: the photo in the proportions of the chosen size (一寸 1, 二寸 2, 大一寸 3,
 * 小二寸 5), centred and cropped to fit, with a faint diagonal "预览" watermark when turned on.
 */
class PhotoWrpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var bitmap: Bitmap? = null
    private var inch = 1
    private var waterMark = false
    private val density = resources.displayMetrics.density
    private val photoPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = 0xFFDDDDDD.toInt()
    }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x55FFFFFF
        textSize = 18 * density
        textAlign = Paint.Align.CENTER
    }
    private val src = Rect()
    private val dst = RectF()

    fun turnOnWaterMark(on: Boolean) {
        waterMark = on
        invalidate()
    }

    fun setBitmap(bitmap: Bitmap?, inch: Int) {
        this.bitmap = bitmap
        this.inch = inch
        invalidate()
    }

    /**
     * Width over height of the size, from its millimetres.
     */
    private fun ratio(): Float = when (inch) {
        2 -> 35f / 49f
        3 -> 33f / 48f
        5 -> 35f / 45f
        else -> 25f / 35f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val photo = bitmap ?: return
        if (width == 0 || height == 0 || photo.width == 0 || photo.height == 0) return
        val ratio = ratio()
        var w = width.toFloat()
        var h = w / ratio
        if (h > height) {
            h = height.toFloat()
            w = h * ratio
        }
        dst.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        if (photo.width.toFloat() / photo.height > ratio) {
            val cw = (photo.height * ratio).toInt()
            src.set((photo.width - cw) / 2, 0, (photo.width + cw) / 2, photo.height)
        } else {
            val ch = (photo.width / ratio).toInt()
            src.set(0, (photo.height - ch) / 2, photo.width, (photo.height + ch) / 2)
        }
        canvas.drawBitmap(photo, src, dst, photoPaint)
        canvas.drawRect(dst, framePaint)
        if (waterMark) {
            canvas.save()
            canvas.clipRect(dst)
            canvas.rotate(-30f, dst.centerX(), dst.centerY())
            val step = 60 * density
            var y = dst.top - dst.height() / 2
            while (y < dst.bottom + dst.height() / 2) {
                var x = dst.left - dst.width() / 2
                while (x < dst.right + dst.width() / 2) {
                    canvas.drawText(WATER_MARK, x, y, markPaint)
                    x += step * 1.5f
                }
                y += step
            }
            canvas.restore()
        }
    }

    private companion object {
        const val WATER_MARK = "预览"
    }
}
