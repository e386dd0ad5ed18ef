package com.dortera.qiancamera.ui.widgets.countdowntimer

/**
 * Hears a CountDownTimerSupport: a tick with the time left every interval, then onFinish once.
 */
interface OnCountDownTimerListener {

    fun onTick(millisUntilFinished: Long)

    fun onFinish()
}
