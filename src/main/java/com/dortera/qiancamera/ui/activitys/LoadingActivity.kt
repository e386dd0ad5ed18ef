/*
 * Shows a loading screen that plays a progress animation, waits on a count-down timer and then
 * switches to VipActivity with IS_GUIDE set to true. readExtras stores the type extra in
 * loadingType, which decides both the event report in initView and whether GUIDE_TYPE 1 is added
 * when the timer finishes. The timer lives in countDownSupport, which startLoading replaces and
 * onDestroy stops, so a destroyed screen does not fire its callback. The back key is consumed, and
 * views are looked up through a per-activity id cache.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.annotation.IdRes
import com.dortera.library.base.BaseAppCompatActivity
import com.dortera.qiancamera.R
import com.dortera.qiancamera.manager.AdReportManager.EventType
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.LoadingProgress
import com.dortera.qiancamera.ui.widgets.countdowntimer.CountDownTimerSupport
import com.dortera.qiancamera.ui.widgets.countdowntimer.OnCountDownTimerListener
import manager.AdReportHelper

class LoadingActivity : BaseActivity() {
    companion object {
        const val LOADING_TYPE = "type"
    }

    private var countDownSupport: CountDownTimerSupport? = null
    /**
     * Stays empty if no extras bundle arrives; with a bundle but no type entry it becomes "-1".
     */
    var loadingType: String = ""
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.let { loadingType = it.getString(LOADING_TYPE, "-1") }
    }

    override fun getLayoutId(): Int = R.layout.activity_loading
    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode? {
        return BaseAppCompatActivity.TransitionMode.SCALE
    }

    override fun initView() {
        // Only type "0" reports this step; every other value, including "" and "-1", goes straight
        // to the loading.
        if (TextUtils.equals(loadingType, "0")) {
            AdReportHelper.reportEvent(EventType.EVENT_TYPE_SCENCE_STEP17.name)
        }
        startLoading()
    }

    override fun isToolbarEnabled(): Boolean = false
    override fun useTranslucentStatusBar(): Boolean = true
    override fun onDestroy() {
        super.onDestroy()
        if (null != countDownSupport) {
            countDownSupport!!.stop()
            countDownSupport = null
        }
    }

    fun startLoading() {
        val loadingProgress: LoadingProgress? = findViewCached(R.id.mProgressBar)
        loadingProgress!!.startOneAnim()
        // Stopping a previous timer first keeps two count-downs from both switching to VipActivity
        // when startLoading runs again.
        if (null != countDownSupport) {
            countDownSupport!!.stop()
            countDownSupport = null
        }
        countDownSupport = CountDownTimerSupport(3000, 1000)
        countDownSupport?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onFinish() {
                // The timer can finish after the screen began closing; this check keeps a
                // finishing activity from opening VipActivity.
                if (!isFinishing()) {
                    if (null != findViewCached<LoadingProgress>(R.id.mProgressBar)) {
                        val progress: LoadingProgress? = findViewCached(R.id.mProgressBar)
                        progress?.setCompleteNoAnim()
                    }
                    val bundle = Bundle()
                    bundle.putBoolean("IS_GUIDE", true)
                    if (TextUtils.equals(loadingType, "0")) {
                        bundle.putInt("GUIDE_TYPE", 1)
                    }
                    switchToActivity(VipActivity::class.java, bundle)
                }
            }

            override fun onTick(millisUntilFinished: Long) {}
        })
        countDownSupport?.start()
    }

    // The back key is swallowed while loading
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Returning true consumes back; every other key falls through to the base handling.
            KeyEvent.KEYCODE_BACK -> return true
            else -> {}
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun finish() {
        super.finish()
        // Set after finish so the closing screen leaves with the scale_out animation and no enter
        // animation for the next one.
        overridePendingTransition(0, R.anim.scale_out)
    }

    /**
     * Caches only non-null lookups, so a missing id is searched again on each call. The cast is
     * unchecked: asking for the wrong T fails where the caller uses the view, not here.
     */
    fun <T : View?> findViewCached(@IdRes id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view as T?
    }
}
