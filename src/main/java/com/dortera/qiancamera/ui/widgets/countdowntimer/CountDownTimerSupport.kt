package com.dortera.qiancamera.ui.widgets.countdowntimer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A countdown on the main thread: every countDownInterval ms the listener gets onTick with the
 * time left, and after millisInFuture ms it gets onFinish, once. start() on a running timer does
 * nothing; stop() cancels it, and a stopped timer never finishes.
 */
class CountDownTimerSupport(private val millisInFuture: Long, private val countDownInterval: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnCountDownTimerListener? = null
    private var endTime = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            val left = endTime - SystemClock.elapsedRealtime()
            if (left <= 0) {
                running = false
                listener?.onFinish()
            } else {
                listener?.onTick(left)
                handler.postDelayed(this, minOf(left, countDownInterval))
            }
        }
    }

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener?) {
        this.listener = listener
    }

    fun start() {
        if (running) return
        running = true
        endTime = SystemClock.elapsedRealtime() + millisInFuture
        listener?.onTick(millisInFuture)
        handler.postDelayed(tick, minOf(millisInFuture, countDownInterval))
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }
}
