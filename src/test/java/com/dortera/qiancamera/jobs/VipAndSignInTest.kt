/*
 * Drives three flows through real activities under Robolectric. A visitor goes from the guide
 * overlays through preview, a photo pick and the loading screen to the VIP page and a paid
 * purchase. A phone user signs in with a wrong SMS code and then the right one. An unpaid answer
 * leaves a user on the VIP page. The private helpers set up activities, pop the next started
 * intent after checking its target, and click views in an activity or the latest dialog. Outcomes
 * are read from ApiServer's recorded requests, UserManager, toasts and started intents.
 */
package com.dortera.qiancamera.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapter.VipAdapter
import com.dortera.qiancamera.JobTest
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.AlbumMaskActivity
import com.dortera.qiancamera.ui.activitys.HomeMaskActivity
import com.dortera.qiancamera.ui.activitys.LoadingActivity
import com.dortera.qiancamera.ui.activitys.MainActivity
import com.dortera.qiancamera.ui.activitys.MobileLoginActivity
import com.dortera.qiancamera.ui.activitys.PreviewStyleActivity
import com.dortera.qiancamera.ui.activitys.VipActivity
import com.dortera.qiancamera.ui.widgets.BackPayDialog
import com.dortera.qiancamera.ui.widgets.CustomDialogAgreement
import com.dortera.qiancamera.ui.widgets.PayAgreementDialog
import com.dortera.qiancamera.ui.widgets.RuleAgreementDialog
import com.xgr.easypay.EasyPay
import manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import java.io.File
import java.util.concurrent.TimeUnit

/** VIP purchase and its gates, and sign-in. */
@RunWith(RobolectricTestRunner::class)
class VipAndSignInTest : JobTest() {

    /**
     * setup() takes the activity through create, start, resume and visible before returning it, so
     * work started in onCreate is already queued.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Fails unless the next started intent targets type; with no intent the className is null and
     * the assertion fails before the return. Clearing the queue means a later call sees only newer
     * launches.
     */
    private fun next(from: Activity, type: Class<*>): Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        shadowOf(from).clearNextStartedActivities()
        return intent
    }

    /**
     * The adapter is not attached yet right after setup, so this waits on the main looper for it;
     * the cast throws if another adapter type is set.
     */
    private fun vipPlans(vip: VipActivity): VipAdapter {
        val list = vip.findViewById<RecyclerView>(R.id.rvVip)
        awaitMain { list.adapter != null }
        return list.adapter as VipAdapter
    }

    private fun click(host: Activity, id: Int) = host.findViewById<View>(id).performClick()

    /**
     * The dialog must already be showing; the click goes to the most recently shown one.
     */
    private fun clickInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun aGuideOverlayLeadsAVisitorThroughTheGateToTheVipPageWhereATestPaidPurchaseAsksForSignIn() {
        // A visitor account is logged in through the API and saved, so the VIP page meets a user
        // who is only a visitor.
        val api = MintsApplication.getInstance().apiService
        UserManager.getInstance().saveUser(
            api.visitorLogin(hashMapOf<String, Any>("device" to "vip-visitor")).toBlocking().first().data
        )
        // Both guide overlays open the demo from their sample and then close themselves.
        var toPreview: Intent? = null
        // Both overlays must start PreviewStyleActivity, but only the intent from the last one,
        // the album overlay, is kept and opened below.
        for (mask in listOf(HomeMaskActivity::class.java, AlbumMaskActivity::class.java)) {
            val overlay = open(mask, Intent())
            click(overlay, R.id.iv_img)
            toPreview = next(overlay, PreviewStyleActivity::class.java)
            // Advancing the clock one second lets a posted or delayed finish run before
            // isFinishing is checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertTrue(overlay.isFinishing)
        }

        val preview = open(PreviewStyleActivity::class.java, toPreview!!)
        assertEquals(3, preview.findViewById<ViewPager>(R.id.vp).adapter!!.count)
        // Permissions are granted before the click so it leads to the picker rather than a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(preview, R.id.btn)
        // The picker launch is captured so its result can be delivered back with the same request
        // intent.
        val pick = shadowOf(preview).nextStartedActivityForResult
        val photo = File(preview.cacheDir, "face.jpg")
        // A real 40 by 40 JPEG is written so the returned Uri points at a file that can be
        // decoded.
        photo.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val toLoading = next(preview, LoadingActivity::class.java)
        assertEquals("0", toLoading.getStringExtra("type"))

        // Animation frames run only as the clock moves, so the progress bar's animation does not
        // push the clock past the 3 s of loading.
        ShadowChoreographer.setPaused(true)
        val loading = open(LoadingActivity::class.java, toLoading)
        // The first 2 s must not navigate; after another 2 s, past the 3 s of loading, VipActivity
        // must have been started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(shadowOf(loading).nextStartedActivity)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val toVip = next(loading, VipActivity::class.java)
        assertTrue(toVip.getBooleanExtra("IS_GUIDE", false))
        assertEquals(1, toVip.getIntExtra("GUIDE_TYPE", -1))
        // Frames are resumed so later screens animate normally.
        ShadowChoreographer.setPaused(false)

        val vip = open(VipActivity::class.java, toVip)
        val plans = vipPlans(vip)
        assertEquals("the first plan of activityType 1 is preselected", 0, plans.selectedPosition)
        // The list is laid out by hand at 1080 by 600 so a holder for position 2 exists; without a
        // layout findViewHolderForAdapterPosition returns null and the !! throws.
        vip.findViewById<RecyclerView>(R.id.rvVip).apply { measure(0, 0); layout(0, 0, 1080, 600) }
        vip.findViewById<RecyclerView>(R.id.rvVip).findViewHolderForAdapterPosition(2)!!.itemView
            .findViewById<View>(R.id.rlVipItemRoot).performClick()
        assertEquals(2, plans.selectedPosition)
        assertEquals("this plan allows only WeChat", View.GONE, vip.findViewById<View>(R.id.ll_vip_alipay).visibility)
        // WeChat is picked explicitly; it shows up below as payChannel WEIXIN in the recorded
        // order.
        click(vip, R.id.ll_vip_wx)

        // The agreement is not ticked (isNeedClick false): paying asks for it first.
        EasyPay.nextResultPaid = true
        click(vip, R.id.tvVipPay)
        assertTrue(ShadowDialog.getLatestDialog() is CustomDialogAgreement)
        clickInDialog(R.id.dialog_btn_right)
        // Waits until the paid result has led to a started activity, which comes only after the
        // order request has been answered.
        awaitMain { shadowOf(vip).peekNextStartedActivity() != null }
        val order = ApiServer.recorded("api/vip/getVipPayParams").last()
        // Position 2 selected above must be the plan sent as pid vip_quarter.
        assertEquals("vip_quarter", order.get("pid").asString)
        assertEquals("WEIXIN", order.get("payChannel").asString)
        assertTrue(UserManager.getInstance().isVip)
        // A visitor who has paid is sent to phone login, tagged as coming from the vip page.
        val toLogin = next(vip, MobileLoginActivity::class.java)
        assertEquals("vip", toLogin.getStringExtra(MobileLoginActivity.getFromKey()))
    }

    @Test
    fun aPhoneUserSignsInWithTheServersCodeAndGoesHomeWhileWeChatIsCancelled() {
        val mobile = "13800000016"
        val login = open(MobileLoginActivity::class.java,
            Intent().putExtra(MobileLoginActivity.getFromKey(), "vip"))

        // The WeChat button yields the cancellation toast and leaves the login screen open.
        click(login, R.id.btn_login_wechat)
        ShadowLooper.idleMainLooper()
        assertEquals("微信授权已取消", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)

        login.findViewById<EditText>(R.id.et_login_mobile).setText(mobile)
        click(login, R.id.tv_login_send_code)
        // ApiServer keeps the code it issued for each number, so waiting for it shows the send
        // request reached the server.
        awaitMain { ApiServer.smsCode(mobile) != null }
        // While the resend countdown runs, the send button stays disabled.
        assertFalse("the code wait runs", login.findViewById<TextView>(R.id.tv_login_send_code).isEnabled)
        val code = ApiServer.smsCode(mobile)

        // Picks a code sure to differ from the issued one: if the server sent 000000 the wrong
        // attempt uses 111111, otherwise 000000.
        login.findViewById<EditText>(R.id.et_login_code).setText(if (code == "000000") "111111" else "000000")
        click(login, R.id.btn_login)
        awaitMain { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.getInstance().isLogin)

        login.findViewById<EditText>(R.id.et_login_code).setText(code)
        click(login, R.id.btn_login)
        // The terminal-info report carries UserManager's userId, so a matching record means the
        // signed-in user is already stored.
        awaitMain { ApiServer.recorded("api/user/saveTerminalInfo").any { it.get("userId").asString == UserManager.getInstance().userId } }
        assertTrue(UserManager.getInstance().isLogin)
        assertEquals(mobile, UserManager.getInstance().phone)
        assertTrue(ApiServer.recorded("api/user/saveTerminalInfo").any { it.get("userId").asString == UserManager.getInstance().userId })
        // Coming from vip, a successful login goes to MainActivity and closes the login screen.
        next(login, MainActivity::class.java)
        assertTrue(login.isFinishing)
    }

    @Test
    fun anUnpaidAnswerLeavesTheUserOnTheVipPageWithoutVip() {
        signIn(paid = false)
        val vip = open(VipActivity::class.java, Intent())
        vipPlans(vip)
        // With the agreement box ticked, paying opens PayAgreementDialog and then
        // RuleAgreementDialog, not the CustomDialogAgreement shown when it is unticked.
        click(vip, R.id.ll_vip_alipay)
        click(vip, R.id.cbVipAgreement)
        click(vip, R.id.tvVipPay)
        assertTrue(ShadowDialog.getLatestDialog() is PayAgreementDialog)
        clickInDialog(R.id.tv_agreement_next)
        assertTrue(ShadowDialog.getLatestDialog() is RuleAgreementDialog)
        // Counting the reports before the last click lets the wait below detect a new payError
        // report rather than an older one.
        val reports = ApiServer.recorded("api/vip/payError").size
        clickInDialog(R.id.tv_agreement_next)
        awaitMain { ApiServer.recorded("api/vip/payError").size > reports }

        assertEquals(-1, ApiServer.recorded("api/vip/payError").last().get("code").asInt)
        assertEquals("ALIPAY", ApiServer.recorded("api/vip/getVipPayParams").last().get("payChannel").asString)
        assertFalse(UserManager.getInstance().isVip)
        assertFalse(vip.isFinishing)
        assertNull(shadowOf(vip).nextStartedActivity)
        // Back is sent through onKeyDown directly; instead of finishing, the page shows
        // BackPayDialog.
        vip.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue("leaving offers the plan again", ShadowDialog.getLatestDialog() is BackPayDialog)
        assertFalse(vip.isFinishing)
    }
}
