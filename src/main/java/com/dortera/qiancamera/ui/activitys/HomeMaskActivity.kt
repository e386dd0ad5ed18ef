/*
 * Shows a guide overlay that points at a picture, lays it out from the screen width, and opens the
 * style preview when that picture is tapped. After the preview opens, it closes one picture-picker
 * screen and then itself. onCreate reads the type extra to choose a black or translucent
 * background and reports a step event. It then places the picture and hand images, fills the
 * two-line hint with coloured words and registers the click listener. Top margins are shifted up
 * by the status bar height only when the window is fullscreen. Back presses are ignored.
 */
package com.dortera.qiancamera.ui.activitys

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.luck.picture.lib.PictureBaseActivity
import com.dortera.qiancamera.R
import com.dortera.qiancamera.manager.AdReportManager
import com.dortera.qiancamera.utils.DensityUtils
import com.dortera.qiancamera.utils.SpanUtils
import manager.ActivityStackManager
import manager.AdReportHelper

class HomeMaskActivity : Activity(), View.OnClickListener {

    private val viewCache = mutableMapOf<Int, View?>()// 视图缓存

    /**
     * Stays 0 unless the extras carry a non-zero "type". Any non-zero value picks the black
     * background instead of transparent_80.
     */
    private var type = 0

    fun getType(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    private val screenWidth: Int
        get() {
            // Read again from the default display on every access, in pixels.
            val display = (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
            return display.width
        }

    private val statusBarHeight: Int
        get() {
            var statusBarHeight = 0
            try {
                // Finds the platform's internal status_bar_height dimen id by reflection. Any
                // failure along the way is caught and printed and leaves the height at 0, so the
                // margins are then not shifted.
                val dimenClass = Class.forName("com.android.internal.R\$dimen")
                val obj = dimenClass.newInstance()
                val field = dimenClass.getField("status_bar_height")
                val resId = field[obj].toString().toInt()
                statusBarHeight = resources.getDimensionPixelSize(resId)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return statusBarHeight
        }

    /**
     * The empty body keeps this screen open when back is pressed.
     */
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_mask)
        val bundle = intent.extras
        if (bundle != null) {
            setType(bundle.getInt("type", 0))
        }
        AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP11.name)
        val layout = getCachedView(R.id.rlGo)  as RelativeLayout
        val resId = if (type != 0) R.color.black else R.color.transparent_80
        layout.background = ContextCompat.getDrawable(this, resId)
        // This value is subtracted from both top margins below. In fullscreen, both images move up
        // by the status bar height; otherwise 0 is subtracted.
        val totalHeight: Int = if (isFullscreen) {
            statusBarHeight
        } else {
            0
        }
        val screenWidth = screenWidth
        val layoutParams =
            ((getCachedView(R.id.iv_img)) as ImageView).layoutParams as RelativeLayout.LayoutParams
        // Example: with a screen width of 1080 and dp2px(48) = 144, the image is 270 wide at top
        // 144. The hand sits at top 414, left 252 (if dp2px(6) = 18), width 135.
        layoutParams.topMargin = DensityUtils.dp2px(48) - totalHeight
        layoutParams.width = screenWidth / 4
        ((getCachedView(R.id.iv_img))  as ImageView).layoutParams = layoutParams
        val handLayoutParams =
            ((getCachedView(R.id.iv_img_hand)) as ImageView).layoutParams as RelativeLayout.LayoutParams
        // The hand's top is the picture's top plus screenWidth / 4, which is the width just given
        // to the picture. Its left is that same width less 6 dp, and it is half as wide as the
        // picture.
        handLayoutParams.topMargin = DensityUtils.dp2px(48) - totalHeight + screenWidth / 4
        handLayoutParams.leftMargin = screenWidth / 4 - DensityUtils.dp2px(6)
        handLayoutParams.width = screenWidth / 4 / 2
        ((getCachedView(R.id.iv_img_hand))  as ImageView).layoutParams = handLayoutParams
        ((getCachedView(R.id.tv)) as TextView).text = SpanUtils()
            .append("1.请选择一张")
            .setForegroundColor(Color.WHITE)
            .append("人像").setForegroundColor(resources.getColor(R.color.color_FF4144))
            .append("照片\r\n").setForegroundColor(Color.WHITE)
            .append("2.我们将对照片进行").setForegroundColor(Color.WHITE)
            .append("人像识别").setForegroundColor(resources.getColor(R.color.color_FF4144))
            .create()
        initListeners()
    }


    /**
     * 初始化监听器
     */
    private fun initListeners() {
        ((getCachedView(R.id.iv_img)) as ImageView).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.iv_img -> {
                    AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP12.name)
                    startActivity(Intent(this, PreviewStyleActivity::class.java))
                    // The picker screen and this screen are closed 1000 ms after
                    // PreviewStyleActivity is started, by a handler on the main looper.
                    Handler(Looper.getMainLooper()).postDelayed({
                        finishPictureActivities()
                    }, 1000)
                }
            }
        }
    }

    private fun finishPictureActivities() {
        val activityStack = ActivityStackManager.instance.activityStack
        // Walks the stack from the highest index down and finishes only the first
        // PictureBaseActivity it meets. This screen is finished whether or not one was found.
        for (i in activityStack.indices.reversed()) {
            if (activityStack[i] != null && activityStack[i] is PictureBaseActivity) {
                ActivityStackManager.instance.finishActivity(activityStack[i])
                break
            }
        }
        finish()
    }

    /**
     * 是否全屏
     */
    private val isFullscreen: Boolean
        get() = window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == WindowManager.LayoutParams.FLAG_FULLSCREEN

    fun getCachedView(key: Int): View? {
        var cachedView = viewCache[key]
        if (cachedView == null) {
            val view = findViewById<View>(key)
            if (view != null) {
                cachedView = view
                viewCache[key] = cachedView
            }
        }
        return cachedView
    }
}
