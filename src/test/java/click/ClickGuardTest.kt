/*
 * Checks that ClickGuard.isFastClick drops repeat taps per view id and measures its interval on
 * the main-looper clock.
 */
package click

import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ClickGuardTest {

    @Test
    fun aSecondTapOnTheSameViewWithinTheIntervalIsDropped() {
        assertFalse(ClickGuard.isFastClick(1001))
        assertTrue(ClickGuard.isFastClick(1001))
        assertFalse(ClickGuard.isFastClick(1002))

        // Moving the looper clock by INTERVAL_MS after 1002's tap is enough for 1002 to pass
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ClickGuard.INTERVAL_MS))
        assertFalse(ClickGuard.isFastClick(1002))
    }
}
