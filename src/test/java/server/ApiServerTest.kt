/*
 * Starts ApiServer and calls it through the app's apiService. A visitor login yields a token, and
 * once that token is saved, getUserBaseMsg answers for the same userId with a zero expiry. After
 * an unknown token is saved, the server answers 401 and the client layer clears the stored token.
 */
package server

import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.mvp.model.UserBean
import manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiServerTest {

    @Test
    fun aVisitorTokenOpensBaseMsgAndAnUnknownTokenGets401() {
        ApiServer.start()
        val api = MintsApplication.getInstance().apiService
        val login = api.visitorLogin(hashMapOf<String, Any>("device" to "device-1")).toBlocking().first()
        assertEquals(200, login.status)
        assertTrue(login.data.token!!.isNotEmpty())
        UserManager.getInstance().saveUser(login.data)

        val user = api.getUserBaseMsg(hashMapOf<String, Any>("os" to "android")).toBlocking().first()
        assertEquals(200, user.status)
        assertEquals(login.data.userId, user.data.userId)
        assertEquals(0L, user.data.expireTime)

        UserManager.getInstance().saveUser(UserBean(token = "not-a-token"))
        assertEquals(401, api.getUserBaseMsg(hashMapOf<String, Any>("os" to "android")).toBlocking().first().status)
        assertEquals("", UserManager.getInstance().token)
    }
}
