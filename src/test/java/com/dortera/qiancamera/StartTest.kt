package com.dortera.qiancamera

import android.view.View
import com.dortera.qiancamera.ui.activitys.GuideActivity
import com.dortera.qiancamera.ui.activitys.MainActivity
import com.dortera.qiancamera.ui.activitys.SplashAdActivity
import com.dortera.qiancamera.ui.activitys.VipActivity
import manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The start: splash, guide and VIP page on a fresh install, the home screen later. */
@RunWith(RobolectricTestRunner::class)
class StartTest : JobTest() {

    @Test
    fun aFreshInstallGoesFromTheSplashThroughTheGuideToTheVipPageAndLaterRunsGoHome() {
        val splash = Robolectric.buildActivity(SplashAdActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // With no ad, nothing has started by 3 s and the guide has started by 4 s, so the splash's
        // delay ends within that second.
        assertNull("no ad, so the splash stays its 3 s", shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val toGuide = shadowOf(splash).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, toGuide.component!!.className)

        val guide = Robolectric.buildActivity(GuideActivity::class.java, toGuide).setup().get()
        // Nothing in the test signs in, so a non-empty token shows that the guide signed the
        // device in.
        awaitMain { UserManager.getInstance().token.isNotEmpty() }
        assertTrue("the device signs in through the server", UserManager.getInstance().token.isNotEmpty())
        repeat(3) { guide.findViewById<View>(R.id.btn_guide_start).performClick() }
        // nextStartedActivity takes the oldest start, so the VIP page is the first screen the
        // three taps open.
        assertEquals(VipActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)

        val again = Robolectric.buildActivity(SplashAdActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        // Once the guide has been seen, the same splash goes to MainActivity within 4 s.
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
