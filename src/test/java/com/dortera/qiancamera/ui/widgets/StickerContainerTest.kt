package com.dortera.qiancamera.ui.widgets

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.dortera.qiancamera.ui.widgets.stickerview.IStickerOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StickerContainerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val root = FrameLayout(context)

    private fun layout() {
        val spec = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY)
        root.measure(spec, spec)
        root.layout(0, 0, 600, 600)
    }

    /** A finger down and up on the delete handle (top left corner) of the sticker of [layer]. */
    private fun tapDeleteHandle(layer: StickerContainer) {
        val sticker = layer.stickerImageView
        val handle = 12 * context.resources.displayMetrics.density
        val x = layer.left + sticker.left + handle
        val y = layer.top + sticker.top + handle
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun deleteTakesOutOnlyTheSelectedLayer() {
        // Three people stacked as the group photo stacks them, each sized to its picture.
        val deleted = mutableListOf<Int>()
        val layers = (0..2).map { i ->
            StickerContainer(context).also {
                it.stickerImageView.setOnSelectListener(object : IStickerOperation {
                    override fun onDelete() {
                        deleted += i
                    }

                    override fun onSelect(tag: String) {}
                })
                root.addView(it)
                it.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
            }
        }
        layout()
        layers.forEach { it.stickerImageView.changeSelfLp(1f) }
        // Selecting layer 1: it comes to the front with its controls, the others hide theirs.
        layers.forEachIndexed { i, layer ->
            if (i == 1) {
                layer.bringToFront()
                layer.setControlsShown(true)
            } else {
                layer.setAllShown(false)
            }
        }
        layout()

        tapDeleteHandle(layers[1])

        assertEquals(listOf(1), deleted)
        assertTrue(layers[1].isDelete())
        assertFalse(layers[0].isDelete())
        assertFalse(layers[2].isDelete())

        // A layer whose controls are hidden is not deleted by a tap where its handle would be.
        layers[2].bringToFront()
        layout()
        tapDeleteHandle(layers[2])

        assertEquals(listOf(1), deleted)
        assertFalse(layers[2].isDelete())
    }
}
