/*
 * Shows a guide overlay with an image, a hand pointer sized from the screen width, and
 * two-coloured instruction text. It reports scene steps 11 and 12 through AdReportHelper. onCreate
 * reads type, picks the background, sizes the views and only then binds the image click. Back is
 * ignored, so tapping the image is the only way out. That tap opens PreviewStyleActivity and, one
 * second later, closes the topmost PictureBaseActivity and this activity.
 */
package com.dortera.qiancamera.ui.activitys

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.luck.picture.lib.PictureBaseActivity
import com.dortera.qiancamera.R
import com.dortera.qiancamera.manager.AdReportManager
import com.dortera.qiancamera.utils.DensityUtils
import com.dortera.qiancamera.utils.SpanUtils
import manager.ActivityStackManager
import manager.AdReportHelper
import kotlinx.android.synthetic.main.activity_album_mask.*

class AlbumMaskActivity : Activity(), View.OnClickListener {
    // Read from the type extra and 0 when missing. Only zero versus non-zero matters: zero picks
    // the transparent_80 background, anything else picks black.
    var type = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_mask)
        intent.extras?.let {
            type = it.getInt("type", 0)
        }
        AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP11.name)
        if (type != 0) {
            rlGo.background = ContextCompat.getDrawable(this, R.color.black)
        } else {
            rlGo.background = ContextCompat.getDrawable(this, R.color.transparent_80)
        }
        var statusBarHeight = 0
        // The status bar height is subtracted from the top margins only in a full-screen window;
        // otherwise the offset stays 0.
        if (isFullscreenWindow()) {
            statusBarHeight = this.statusBarHeight
        }
        val screenWidth = this.screenWidth
        val layoutParams = iv_img.layoutParams as RelativeLayout.LayoutParams
        // Example for a 1080 px wide screen with no offset: iv_img is 270 px wide at 48dp from the
        // top. The hand's top is 270 px below that, its left margin is 270 px minus 6dp, and its
        // width is 135 px.
        layoutParams.topMargin = DensityUtils.dp2px(48) - statusBarHeight
        layoutParams.width = screenWidth / 4
        iv_img.layoutParams = layoutParams
        val handLayoutParams = iv_img_hand.layoutParams as RelativeLayout.LayoutParams
        handLayoutParams.topMargin = DensityUtils.dp2px(48) - statusBarHeight + screenWidth / 4
        handLayoutParams.leftMargin = screenWidth / 4 - DensityUtils.dp2px(6)
        handLayoutParams.width = screenWidth / 4 / 2
        iv_img_hand.layoutParams = handLayoutParams
        // Built with SpanUtils so the key words take the color_FF4144 colour and the rest stays
        // white.
        tv.text = SpanUtils().append("1.请选择一张").setForegroundColor(Color.WHITE)
            .append("人像").setForegroundColor(resources.getColor(R.color.color_FF4144))
            .append("照片\r\n").setForegroundColor(Color.WHITE)
            .append("2.我们将对照片进行").setForegroundColor(Color.WHITE)
            .append("人像识别").setForegroundColor(resources.getColor(R.color.color_FF4144))
            .create()
        bindImageClick()
    }

    /**
     * @desc 获取状态栏高度
     */
    private val statusBarHeight: Int
        // Reads the status_bar_height dimension id by reflection and converts it to pixels. Any
        // failure is printed and yields 0, so the layout then gets no offset.
        private get() {
            var statusBarHeight = 0
            try {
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

    //屏幕宽度
    private val screenWidth: Int
        private get() {
            val windowManager = this.getSystemService(WINDOW_SERVICE) as WindowManager
            // Width in pixels of the default display, which onCreate uses for all sizing.
            return windowManager.defaultDisplay.width
        }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_img -> {
                AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP12.name)
                startActivity(Intent(this, PreviewStyleActivity::class.java))
                val activity = this
                // Finishing is posted 1000 ms later on the main looper, after the request to start
                // PreviewStyleActivity.
                Handler(Looper.getMainLooper()).postDelayed({
                    finishPictureActivities(activity)
                }, 1000)
            }
        }
    }

    // Left empty so the back key does nothing on this overlay.
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
    }

    /**
     * 判断当前页面是否是全屏
     */
    private fun isFullscreenWindow(): Boolean {
        // True only when the FLAG_FULLSCREEN bit is set in the window flags; the mask ignores all
        // other flags.
        return (window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN
    }

    private fun bindImageClick() {
        iv_img.setOnClickListener(this)
    }

    /**
     * 关闭栈顶的PictureBaseActivity以及当前Activity
     */
    private fun finishPictureActivities(activity: Activity) {
        // Walks the stack from its top end downward to the nearest PictureBaseActivity, skipping
        // nulls. For [A, P, B] with P a PictureBaseActivity, i goes 2, then 1, and P is finished.
        // If none is found, only the given activity is closed.
        val activities = ActivityStackManager.instance.activityStack
        var i = activities.size - 1
        while (i >= 0 && !(activities[i] != null && activities[i] is PictureBaseActivity)) {
            i--
        }
        if (i >= 0) {
            ActivityStackManager.instance.finishActivity(activities[i])
        }
        activity.finish()
    }

}
