/*
 * Shows a splash ad in a root FrameLayout, then opens the guide screen on first run or the main
 * screen afterwards. initView waits 400 ms on the first launch, when it also stores the flag, or
 * 200 ms otherwise. It then loads the ad and starts a 3-second countdown. Closing or failing the
 * ad, the countdown ending while no ad is showing, or coming back to the screen after a pause all
 * lead to navigateToNextScreen. Back presses are consumed while the screen is up, and onDestroy
 * stops the timer and destroys the ad.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.countdowntimer.CountDownTimerSupport
import com.dortera.qiancamera.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.dortera.qiancamera.utils.SharedPreferencesUtil
import com.dortera.qiancamera.utils.LogUtils
import listener.AdListener
import ad.AdManager

class SplashAdActivity : BaseActivity() {

    private val viewCache = mutableMapOf<Int, View>()
    private var countDownTimer: CountDownTimerSupport? = null
    /**
     * Main-looper handler, used only to delay showSplashAd.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set on every pause and never cleared, so any resume after leaving the screen navigates on.
     */
    private var paused = false

    fun findCachedView(id: Int): View? {
        val cache = viewCache
        var view: View? = cache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) cache[id] = view
        }
        return view
    }

    override fun getLayoutId(): Int = R.layout.activity_gromore

    override fun isToolbarEnabled(): Boolean = false

    override fun initView() {
        // The key defaults to false. The first run stores true and waits 400 ms, and every later
        // run waits 200 ms.
        val delay = if (!SharedPreferencesUtil.getInstance().getBoolean("is_first_agree_btn", false)) {
            SharedPreferencesUtil.getInstance().putBoolean("is_first_agree_btn", true)
            400L
        } else 200L
        LogUtils.d("gromore应用内开屏广告-->", "gromore应用内开屏广告-->1111initViewsAndEvents ")
        handler.postDelayed({ showSplashAd() }, delay)
    }

    private fun showSplashAd() {
        // The cast throws if the root view is missing or is not a FrameLayout.
        AdManager.loadSplashAd(findCachedView(R.id.fl_gromore_root) as FrameLayout, object : AdListener {
            override fun onAdClose() {
                proceedToNext()
            }

            override fun onAdError() {
                proceedToNext()
            }
        })
        startCountDown()
    }

    private fun startCountDown() {
        // Stops any earlier timer first, so only one countdown runs at a time.
        cancelCountDown()
        // 3000 ms total with a tick every 1000 ms; onTick only logs.
        countDownTimer = CountDownTimerSupport(3000L, 1000L).apply {
            setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onTick(millisUntilFinished: Long) {
                    LogUtils.d("gromore应用内开屏广告-->", "gromore应用内开屏广告-->1111  onTick millisUntilFinished=${millisUntilFinished} ")
                }

                override fun onFinish() {
                    // If an ad is still showing after 3 s, nothing happens here and navigation
                    // waits for onAdClose or onAdError.
                    if (!isFinishing && !AdManager.isAdShowing()) {
                        stopCountDown()
                        proceedToNext()
                    }
                }
            })
            start()
        }
    }

    private fun stopCountDown() {
        cancelCountDown()
    }

    private fun cancelCountDown() {
        // Clearing the reference makes later calls from onFinish or onDestroy do nothing.
        if (countDownTimer != null) {
            countDownTimer!!.stop()
            countDownTimer = null
        }
    }

    private fun proceedToNext() {
        navigateToNextScreen()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelCountDown()
        AdManager.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true for back consumes the key, so the splash cannot be left with back.
        return if (keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            navigateToNextScreen()
        }
    }

    private fun navigateToNextScreen() {
        // The key defaults to true. The first navigation flips it to false and targets
        // GuideActivity, and later ones target MainActivity.
        val target = if (SharedPreferencesUtil.getInstance().getBoolean("first_guild", true)) {
            SharedPreferencesUtil.getInstance().putBoolean("first_guild", false)
            GuideActivity::class.java
        } else MainActivity::class.java
        switchToActivity(target)
    }
}
