/*
 * Checks UserManager.isVip across successive saveUser calls and setPaid. A zero expiry means no
 * VIP, while a set expiry or the forever flag means VIP. A payment just made also grants VIP even
 * when the saved expiry is zero.
 */
package manager

import com.dortera.qiancamera.mvp.model.UserBean
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {

    @Test
    fun vipFollowsTheServersExpiryAndForeverFlagAndAPaymentJustMade() {
        val users = UserManager.getInstance()
        users.saveUser(UserBean(token = "t1", expireTime = 0))
        assertFalse(users.isVip)

        users.saveUser(UserBean(expireTime = 1_900_000_000_000))
        assertTrue(users.isVip)

        users.saveUser(UserBean(isForever = true))
        assertTrue(users.isVip)

        users.saveUser(UserBean(expireTime = 0))
        assertFalse(users.isVip)

        users.setPaid(true)
        assertTrue(users.isVip)
    }
}
