/*
 * Checks CountDownTimerSupport on Robolectric's main looper with a 3000 ms timer ticking every
 * 1000 ms, whose listener only counts onFinish calls. The clock moves only through idleFor, so
 * callbacks run only as the test advances time. Calling start() again while the timer runs must
 * not add a second finish, and stop() right after start() must prevent any finish.
 */
package com.dortera.qiancamera.ui.widgets

import android.os.Looper
import com.dortera.qiancamera.ui.widgets.countdowntimer.CountDownTimerSupport
import com.dortera.qiancamera.ui.widgets.countdowntimer.OnCountDownTimerListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CountDownTimerSupportTest {

    private class Counter : OnCountDownTimerListener {
        var finishes = 0

        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            finishes++
        }
    }

    @Test
    fun finishesOnceAndNotAtAllWhenStopped() {
        val counter = Counter()
        val timer = CountDownTimerSupport(3000, 1000)
        timer.setOnCountDownTimerListener(counter)
        timer.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // Starting it again while it runs adds no second finish.
        timer.start()
        // After 1500 + 1400 = 2900 ms, even the first start's 3000 ms has not elapsed, so no
        // finish is expected yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertEquals(0, counter.finishes)
        // Ten more seconds is far past the end of either start, so a count of exactly one shows
        // the restart queued no second finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(1, counter.finishes)

        val stopped = Counter()
        CountDownTimerSupport(3000, 1000).apply {
            setOnCountDownTimerListener(stopped)
            start()
            stop()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(0, stopped.finishes)
    }
}
