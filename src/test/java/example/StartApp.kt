/*
 * Launches the app from the splash class twice under Robolectric and prints the visible text of
 * each screen it reaches. On the first run it waits out the splash and opens the next screen. It
 * then waits for a saved token, presses the guide start button three times and opens whatever
 * follows. The second run repeats the launch, so UserManager's saved state steers where the splash
 * leads.
 */
package example

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dortera.qiancamera.JobTest
import com.dortera.qiancamera.R
import manager.UserManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts the app as a device would, with the stand-in server: the launcher, then each screen it
 * opens, printing what each shows. The first run goes through the guide; the second goes home.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : JobTest() {

    @Test
    fun start() {
        println("== first run")
        // The splash is addressed by class name, and open() loads that class by reflection.
        var screen = open(Intent(Intent.ACTION_MAIN).setClassName("com.dortera.qiancamera", "com.dortera.qiancamera.ui.activitys.SplashAdActivity"))
        // Four seconds let the splash's timed navigation run before its started intent is read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        screen = open(shadowOf(screen).nextStartedActivity)
        // The guide is clicked only once a token is stored, so a user session exists when it is
        // pressed.
        awaitMain { UserManager.getInstance().token.isNotEmpty() }
        repeat(3) {
            screen.findViewById<View>(R.id.btn_guide_start).performClick()
            show(screen)
        }
        open(shadowOf(screen).nextStartedActivity)
        println("== second run")
        screen = open(Intent(Intent.ACTION_MAIN).setClassName("com.dortera.qiancamera", "com.dortera.qiancamera.ui.activitys.SplashAdActivity"))
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        open(shadowOf(screen).nextStartedActivity)
    }

    /**
     * Loads the activity class named by the intent's component, and a null component throws. Forty
     * rounds of idling with 25 ms real sleeps give background work about one second to post back
     * to the main thread before the screen is printed.
     */
    private fun open(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        repeat(40) { ShadowLooper.idleMainLooper(); Thread.sleep(25) }
        show(activity)
        return activity
    }

    private fun show(activity: Activity) {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            // Hidden subtrees are skipped entirely, so only visible text is printed.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        println("${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}")
    }
}
