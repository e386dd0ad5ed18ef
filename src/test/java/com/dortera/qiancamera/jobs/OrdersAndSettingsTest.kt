/*
 * Walks through order history, cancelling auto-renewal, the refund form, the contact page, and
 * settings and about, under Robolectric. It checks visible text, toasts, the clipboard, started
 * intents and the calls ApiServer recorded. The orders test places an order through the app's own
 * apiService so the list has something to show. It then follows the screens a user would. Intents
 * are read with nextStartedActivity straight after a click, so these starts are expected to happen
 * synchronously.
 */
package com.dortera.qiancamera.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.JobTest
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dortera.qiancamera.ui.activitys.AboutusActivity
import com.dortera.qiancamera.ui.activitys.Backcash2Activity
import com.dortera.qiancamera.ui.activitys.ContactusActivity
import com.dortera.qiancamera.ui.activitys.ManageOrderActivity
import com.dortera.qiancamera.ui.activitys.OrderRecordActivity
import com.dortera.qiancamera.ui.activitys.SettingsActivity
import com.dortera.qiancamera.ui.activitys.WebActivity
import config.AppVersion
import config.UrlConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import manager.UserManager
import server.ApiServer
import java.net.URL
import java.util.concurrent.TimeUnit

/** Orders and renewal, the refund request, contact, settings and about. */
@RunWith(RobolectricTestRunner::class)
class OrdersAndSettingsTest : JobTest() {

    /**
     * The text of the first item of the primary clip; the !! fails if nothing has been copied.
     */
    private fun clipboard() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /**
     * A new user sees the empty row and no renewal. After a monthly order and a refresh, the row
     * shows that order and its number can be copied. The renewal is then cancelled from the manage
     * screen.
     */
    @Test
    fun ordersListTheServersOrdersCopyTheNumberAndTheRenewalIsCancelled() {
        signIn(paid = true, mobile = "13800000018")
        val screen = Robolectric.buildActivity(OrderRecordActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recy_drawcash)
        // Idles so the first load finishes; with no orders, the first child is the empty row.
        ShadowLooper.idleMainLooper()
        assertEquals("no orders: the empty row", "暂无订单", (list.getChildAt(0) as TextView).text.toString())
        // With no order, the right-hand button shows a toast rather than opening the manage
        // screen.
        screen.findViewById<View>(R.id.tv_right).performClick()
        assertEquals("暂未开通自动续费", ShadowToast.getTextOfLatestToast())

        // A monthly plan is ordered (the VIP page's call), then the list is pulled to refresh.
        val api = MintsApplication.getInstance().apiService
        // The VIP page's order call is made directly and blocked on for its first emission; its
        // tid is the order number the list must show.
        val tid = api.getVipPayParams(hashMapOf<String, Any>("pid" to "vip_month", "payChannel" to "ALIPAY")).toBlocking().first().data.tid
        screen.findViewById<SmartRefreshLayout>(R.id.srl_drawcash).autoRefresh()
        // One second of looper time lets the refresh run before the row is awaited.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        awaitMain { list.findViewById<TextView>(R.id.tv_orderrecord_no) != null }
        assertEquals("连续包月", list.findViewById<TextView>(R.id.tv_orderrecord_name).text.toString())
        assertEquals("￥19.9", list.findViewById<TextView>(R.id.tv_orderrecord_money).text.toString())
        assertEquals("订单编号:$tid", list.findViewById<TextView>(R.id.tv_orderrecord_no).text.toString())
        // The date line starts with its label and a year beginning "20".
        assertTrue(list.findViewById<TextView>(R.id.tv_orderrecord_date).text.startsWith("付款时间:20"))
        list.findViewById<View>(R.id.tv_orderrecord_copy).performClick()
        // The copy button puts the bare order number, without its label, on the clipboard.
        assertEquals(tid, clipboard())

        // Now that a plan exists, the same button opens ManageOrderActivity.
        screen.findViewById<View>(R.id.tv_right).performClick()
        val toManage = shadowOf(screen).nextStartedActivity
        assertEquals(ManageOrderActivity::class.java.name, toManage.component!!.className)
        val manage = Robolectric.buildActivity(ManageOrderActivity::class.java, toManage).setup().get()
        assertEquals("连续包月（自动续费中）", manage.findViewById<TextView>(R.id.tv_1).text.toString())
        assertEquals("19.9", manage.findViewById<TextView>(R.id.tv_coin).text.toString())
        assertEquals("支付宝", manage.findViewById<TextView>(R.id.tv_channel).text.toString())
        // The renewal date is shown as yyyy-MM-dd.
        assertTrue(manage.findViewById<TextView>(R.id.tv_date).text.matches(Regex("\\d{4}-\\d{2}-\\d{2}")))

        manage.findViewById<View>(R.id.tv_cancel).performClick()
        // Cancelling asks first; the dialog's right button confirms.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_right).performClick()
        awaitMain { manage.isFinishing }
        // The unSign call carries the signed-in user's id.
        assertTrue(ApiServer.recorded("api/vip/unSign").any { it["userId"].asString == UserManager.getInstance().userId })
        assertEquals("成功取消自动续费", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Submitting is refused with a toast while the contact or the reason is missing, and no
     * request is made. A filled form sends reason, mobile, name and remarks, and the screen closes
     * after a delay.
     */
    @Test
    fun aRefundRequestNeedsAContactAndAReasonAndReachesTheServer() {
        signIn(paid = true, mobile = "13800000019")
        // Baseline, so refund calls made earlier in the run are not counted.
        val sentBefore = ApiServer.recorded("api/vip/reqfundV1").size
        val screen = Robolectric.buildActivity(Backcash2Activity::class.java).setup().get()
        val submit = screen.findViewById<View>(R.id.btn_submit)
        submit.performClick()
        // The contact is checked before the reason.
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_order_mobile).setText("13900000000")
        submit.performClick()
        assertEquals("退款原因不能为空", ShadowToast.getTextOfLatestToast())
        ShadowLooper.idleMainLooper()
        assertEquals("nothing sent", sentBefore, ApiServer.recorded("api/vip/reqfundV1").size)

        // Two options are tapped in turn before submitting; the reason string checked below is
        // what reaches the server.
        screen.findViewById<View>(R.id.rb_1).performClick()
        screen.findViewById<View>(R.id.rb_2).performClick()
        screen.findViewById<EditText>(R.id.et_order_nickname).setText("王先生")
        screen.findViewById<EditText>(R.id.et_order_suggest).setText("不会用")
        submit.performClick()
        awaitMain { ApiServer.recorded("api/vip/reqfundV1").size > sentBefore && ShadowToast.getTextOfLatestToast() == "退款发起成功!" }
        val sent = ApiServer.recorded("api/vip/reqfundV1").last()
        assertEquals("效果不满意", sent["reason"].asString)
        assertEquals("13900000000", sent["mobile"].asString)
        assertEquals("王先生", sent["name"].asString)
        assertEquals("不会用", sent["remarks"].asString)
        // The screen stays open right after the success toast and closes within 400 ms of looper
        // time.
        assertFalse(screen.isFinishing)
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertTrue("the screen closes on success", screen.isFinishing)
    }

    @Test
    fun contactCopiesTheWeChatLineAndDialsThePhoneLine() {
        val screen = Robolectric.buildActivity(ContactusActivity::class.java).setup().get()
        val wechat = screen.findViewById<TextView>(R.id.tv_wechat)
        // Tapping the WeChat line copies its shown text.
        wechat.performClick()
        assertEquals(wechat.text.toString(), clipboard())
        val phone = screen.findViewById<TextView>(R.id.tv_phone)
        phone.performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The phone line opens the dialler with a tel: Uri built from the shown number, without
        // placing a call.
        assertEquals("tel:" + phone.text, dial.data.toString())
    }

    @Test
    fun settingsLeadToAboutWhichOpensTheAgreementPagesAndTellsChannelAndPackage() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_settings_about).performClick()
        val toAbout = shadowOf(settings).nextStartedActivity
        assertEquals(AboutusActivity::class.java.name, toAbout.component!!.className)
        val about = Robolectric.buildActivity(AboutusActivity::class.java, toAbout).setup().get()
        val version = about.findViewById<TextView>(R.id.tvAboutasVersion)
        // The version line is the app name, then " v", then the version name.
        assertEquals(about.getString(R.string.app_name) + " v" + AppVersion.getInstance().versionName, version.text.toString())

        about.findViewById<View>(R.id.tvAboutasService).performClick()
        val agreement = shadowOf(about).nextStartedActivity
        assertEquals(WebActivity::class.java.name, agreement.component!!.className)
        // The agreement page gets its URL through the web_url extra.
        assertEquals(UrlConfig.getAgreementUrl(), agreement.getStringExtra("web_url"))
        val web = Robolectric.buildActivity(WebActivity::class.java, agreement).setup().get()
        assertEquals(about.getString(R.string.register_name), web.findViewById<TextView>(R.id.tv_title).text.toString())
        // The web view loads exactly that URL.
        assertEquals(UrlConfig.getAgreementUrl(), shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // The page served at that URL carries the agreement title as its h1.
        assertTrue(URL(UrlConfig.getAgreementUrl()).readText().contains("<h1>" + about.getString(R.string.register_name) + "</h1>"))

        about.findViewById<View>(R.id.tvAboutasPolicy).performClick()
        val privacy = shadowOf(about).nextStartedActivity
        // The privacy page gets its title and URL through web_title and web_url.
        assertEquals(about.getString(R.string.privacy_name), privacy.getStringExtra("web_title"))
        assertEquals(UrlConfig.getPrivacyUrl(), privacy.getStringExtra("web_url"))

        // Long presses show extra details: the icon toasts the channel, and the version line
        // toasts the package name.
        about.findViewById<View>(R.id.ivAboutasIcon).performLongClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("自有渠道："))
        version.performLongClick()
        assertEquals("包名：com.dortera.qiancamera", ShadowToast.getTextOfLatestToast())
    }
}
