package com.dortera.qiancamera

import android.os.Looper
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/**
 * The base of the job tests: the stand-in server runs, and replies that come back on the main
 * thread are waited for.
 */
abstract class JobTest {

    @Before
    fun startServer() {
        ApiServer.start()
    }

    /** Runs the main looper until [done] or 10 s have passed. */
    fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
