/*
 * Robolectric tests walk the recognition, recognition-history and photo-translation screens end to
 * end against the local ApiServer. Each step reads the intent the current activity started and
 * builds the activity it names. Helpers write real JPEGs to the cache dir, answer pickers and the
 * crop screen through ShadowActivity results, and force a RecyclerView to lay out so its rows can
 * be clicked. The history test uploads photos and calls the recognition API directly before
 * opening the list, so the records already exist when the screens fetch them. Signing in unpaid or
 * signing out partway through a test changes what each newly built activity opens.
 */
package com.dortera.qiancamera.jobs

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dortera.qiancamera.JobTest
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.ResultCardBean
import com.dortera.qiancamera.ui.activitys.AiResultActivity
import com.dortera.qiancamera.ui.activitys.CameraActivity
import com.dortera.qiancamera.ui.activitys.ClassifyActivity
import com.dortera.qiancamera.ui.activitys.LoadingActivity
import com.dortera.qiancamera.ui.activitys.RecordActivity
import com.dortera.qiancamera.ui.activitys.RecordDetailActivity
import com.dortera.qiancamera.ui.activitys.ResultCardActivity
import com.dortera.qiancamera.ui.activitys.ScanActivity
import com.dortera.qiancamera.ui.activitys.TranslateActivity
import com.dortera.qiancamera.ui.activitys.TranslateDetailActivity
import com.dortera.qiancamera.ui.activitys.VipActivity
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.ui.widgets.bottomDialog.TransBottomSheetDialog
import manager.UserManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.ApiServer
import java.io.File
import java.util.concurrent.TimeUnit

/** Recognition, recognition history, photo translation. */
@RunWith(RobolectricTestRunner::class)
class RecognitionAndTranslationTest : JobTest() {

    /**
     * A getter with no backing field, so every use reads the application Robolectric set up for
     * the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** A real photo on disk, as the album or the crop screen hands back. */
    private fun photo(name: String, colour: Int): File {
        val bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)
        // The colour is the only content, so different colours give different files; recognised()
        // also puts the colour into the upload path.
        bitmap.eraseColor(colour)
        val file = File(app.cacheDir, name)
        // Written as JPEG at quality 90 inside use, so the stream is closed before the file is
        // read back or handed to a screen as a Uri.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    private fun grantCamera() {
        // Both permissions are granted on the application shadow, so this must run before building
        // a CameraActivity that needs them; one test calls it only afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The next app screen [from] opened (pickers answered already are passed over), waited for while the server answers. */
    private fun next(from: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so implicit intents with no
        // component, such as pickers already answered, are taken and dropped until an explicit
        // screen turns up.
        awaitMain { intent = shadowOf(from).nextStartedActivity; intent != null && intent!!.component != null }
        assertNotNull("a next screen opens", intent)
        return intent!!
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        // Fails on the class name before building anything, so a flow that went to the wrong
        // screen stops here and not in a missing view.
        assertEquals(cls.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Opens CameraActivity from a ClassifyActivity tile. */
    private fun cameraFromTile(tile: Int): CameraActivity {
        val classify = Robolectric.buildActivity(ClassifyActivity::class.java).setup().get()
        classify.findViewById<View>(tile).performClick()
        // The intent is read straight away without waiting, so the tile click has to start
        // CameraActivity synchronously.
        return open(CameraActivity::class.java, shadowOf(classify).nextStartedActivity)
    }

    /** Answers the album picker CameraActivity opened with [file]. */
    private fun pickFromAlbum(camera: CameraActivity, file: File) {
        camera.findViewById<View>(R.id.tv_album).performClick()
        // The picked photo comes back as a file Uri in the result's data, the form the album
        // picker's answer takes here.
        answer(camera, Intent.ACTION_GET_CONTENT, Intent().setData(Uri.fromFile(file)))
    }

    /** Answers the picker or crop screen (by its action) that [from] opened for a result. */
    private fun answer(from: Activity, action: String, result: Intent) {
        var request: ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult also removes what it returns, so requests with another
        // action are dropped while waiting and only the matching one gets the answer.
        awaitMain { request = shadowOf(from).nextStartedActivityForResult; request?.intent?.action == action }
        // The original request intent is passed back so the activity can match the result,
        // delivered as RESULT_OK.
        shadowOf(from).receiveResult(request!!.intent, Activity.RESULT_OK, result)
    }

    private fun clipboard(): String =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** The rows a list shows, once laid out and its item animations are over. */
    private fun rows(list: RecyclerView): List<View> {
        // Two passes of exact 1080 by 1920 measure and layout, each followed by one second of
        // main-looper time, so adapter updates posted after the first pass and any item animations
        // have finished before the rows are read.
        repeat(2) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        // Only children currently attached are returned, so a row index must fall within what fits
        // on the 1920-pixel screen.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Clicks a view in the most recently shown dialog; an id missing from that dialog ends in a
     * NullPointerException.
     */
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun aCardPhotoIsRecognisedIntoFieldsAnObjectIntoItsWikiAndAnUnpaidUserGoesToVip() {
        signIn(paid = true)
        grantCamera()
        // The ID card tile: the card hint, the side switch, then a capture cropped and compressed.
        val camera = cameraFromTile(R.id.idcard)
        // The ID card tile shows the card hint, while the plant tile below shows the universal
        // one.
        assertEquals(app.getString(R.string.scan_toast_normal), camera.findViewById<TextView>(R.id.atv).text.toString())
        val switch = camera.findViewById<TextView>(R.id.tv_card_switch)
        assertEquals(View.VISIBLE, switch.visibility)
        switch.performClick()
        // One click on the side switch changes its label, and the capture that follows is sent
        // with image_type idcard_back.
        assertEquals("切换到人像面", switch.text.toString())
        camera.findViewById<View>(R.id.tv_take_photo).performClick()
        val cropped = photo("cropped.jpeg", Color.BLUE)
        // The crop request is answered with EXTRA_OUTPUT pointing at the blue JPEG, standing for
        // the cropped capture.
        answer(camera, "com.android.camera.action.CROP", Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)))
        val toScan = next(camera)
        assertEquals("idcard_back", toScan.getStringExtra("image_type"))

        // ScanActivity uploads and recognises the card; its fields show, copy and share.
        val scan = open(ScanActivity::class.java, toScan)
        // Two seconds of main-looper time let ScanActivity's delayed steps run before its next
        // screen is waited for.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val card = open(ResultCardActivity::class.java, next(scan))
        val fields = rows(card.findViewById(R.id.rvResultCard))
        assertEquals(4, fields.size)
        assertEquals("身份证国徽面", fields[0].findViewById<TextView>(R.id.etResultCardValue).text.toString())
        card.findViewById<View>(R.id.tvResultCopy).performClick()
        // The copied text starts with a type line followed by an image line, with the type
        // matching the first field.
        assertTrue(clipboard().startsWith("类型:身份证国徽面\n图片:"))
        card.findViewById<View>(R.id.tvResultShare).performClick()
        shadowOf(card.mainLooper).idle()
        // The share sheet is a fragment tagged ResultCardDialog, present only after the main
        // looper has idled.
        val share = card.supportFragmentManager.findFragmentByTag("ResultCardDialog")!!
        share.requireView().findViewById<View>(R.id.llDialogShareWx).performClick()
        shadowOf(card.mainLooper).idle()
        assertFalse("the share sheet closes", share.isAdded)

        // The plant tile through the album: the wiki page and the JD list with its dialog.
        val plants = cameraFromTile(R.id.plant)
        assertEquals(app.getString(R.string.scan_toast_universal), plants.findViewById<TextView>(R.id.atv).text.toString())
        pickFromAlbum(plants, photo("leaf.jpeg", Color.GREEN))
        val scan2 = open(ScanActivity::class.java, next(plants))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val ai = open(AiResultActivity::class.java, next(scan2))
        // Values are compared with the bean the screen received, not fixed strings, so the test
        // follows whatever the server recognised.
        val bean = ai.intent.getSerializableExtra("result_card_activity_bean") as ResultCardBean
        assertEquals(bean.wiki!!.name, ai.findViewById<TextView>(R.id.tv_title1).text.toString())
        assertTrue(ai.findViewById<TextView>(R.id.tv_info).text.toString().contains("植物"))
        val shops = rows(ai.findViewById(R.id.recy_shop))
        assertEquals(2, shops.size)
        shops[0].performClick()
        // Each shop tap opens a confirm dialog; the left button must start nothing.
        dialogButton(R.id.dialog_btn_left)
        assertNull("取消 opens nothing", shadowOf(ai).nextStartedActivity)
        shops[0].performClick()
        dialogButton(R.id.dialog_btn_right)
        // The right button starts an intent that wraps the product-page intent under EXTRA_INTENT;
        // its address is built from the first sim's skuId.
        val jd = shadowOf(ai).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://item.jd.com/" + bean.sims[0].skuId + ".html", jd.dataString)
        ai.findViewById<View>(R.id.tv_jump_web).performClick()
        // tv_jump_web hands the wiki's baikeUrl to the next screen as web_url.
        assertEquals(bean.wiki!!.baikeUrl, shadowOf(ai).nextStartedActivity.getStringExtra("web_url"))

        // An unpaid user is sent to the VIP page and nothing is recognised.
        signIn(paid = false, mobile = "13912100012")
        // The same toScan intent is reused, so only the user's paid state differs from the scan
        // above.
        val gated = Robolectric.buildActivity(ScanActivity::class.java, toScan).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(VipActivity::class.java.name, next(gated).component!!.className)
        // A scan left before its delay is over opens nothing afterwards.
        val left = Robolectric.buildActivity(ScanActivity::class.java, toScan).setup().destroy().get()
        // A real three-second sleep and then an idle of the main looper, so anything posted from
        // other threads during that time has run before the check.
        Thread.sleep(3000)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(left).nextStartedActivity)
    }

    @Test
    fun aCaptureCanBeTriedAgainAfterALateGrantAndAfterAFailedWrite() {
        val camera = cameraFromTile(R.id.plant) // not granted yet: no camera is set up
        grantCamera()
        // The take-photo button and the app's external Pictures directory are handed to the shared
        // check.
        aCaptureIsTriedAgain(camera.findViewById(R.id.tv_take_photo), camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!)
    }

    /** A photo uploaded as UploadManager does, and recognised as [type] on the server: an earlier recognition. */
    private fun recognised(type: String, colour: Int): ResultCardBean {
        // The colour goes into the path as an unsigned number, so an opaque colour, which is
        // negative as an Int, gives digits only; for example Color.BLUE becomes 4278190335.
        val url = ApiServer.start() + "files/" + type + "-" + colour.toUInt() + ".jpeg"
        val body = photo("earlier.jpeg", colour).readBytes().toRequestBody()
        // A direct PUT to the server's files path, with the response closed, so the image is there
        // before recognition is asked for.
        OkHttpClient().newCall(Request.Builder().url(url).put(body).build()).execute().close()
        val api = MintsApplication.getInstance().apiService
        // toBlocking().first() waits for the call's first emission and returns its data, the card
        // the history later stores.
        return api.dealImageToCard(hashMapOf<String, Any>("imgUrl" to url, "type" to type)).toBlocking().first().data
    }

    @Test
    fun theHistoryListsATypesRecordsFromTheServerReopensOneAndDeletesOne() {
        signIn(paid = true, mobile = "13700013013") // a user of its own: the list is this user's records
        grantCamera()
        val first = recognised("plant", Color.GREEN)
        recognised("plant", Color.YELLOW)
        // Two plant records and one bankcard record, so the plant list must show exactly the two
        // plant ones.
        recognised("bankcard", Color.BLUE)

        val camera = cameraFromTile(R.id.plant)
        camera.findViewById<View>(R.id.tv_record).performClick()
        val record = open(RecordActivity::class.java, next(camera))
        // The row index relies on the fixed order of the record types and on the row being
        // attached within the laid-out height.
        rows(record.findViewById(R.id.recy_record))[7].performClick() // 花草植物
        val detail = open(RecordDetailActivity::class.java, next(record))
        assertEquals("花草植物", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        val list = detail.findViewById<RecyclerView>(R.id.recy_record)
        // The records arrive from the server asynchronously, so the list is read only once the
        // activity holds both.
        awaitMain { detail.records.size == 2 }
        var shown = rows(list)
        assertEquals(2, shown.size)
        // The earlier upload is the second row, so the newer record is listed first.
        assertEquals(first.wiki!!.name, shown[1].findViewById<TextView>(R.id.item_tv).text.toString())

        // Tapping a record asks, then reopens its stored result.
        shown[1].findViewById<View>(R.id.item_rl).performClick()
        dialogButton(R.id.dialog_btn_right)
        val again = open(AiResultActivity::class.java, next(detail))
        assertEquals(first.wiki!!.name, again.findViewById<TextView>(R.id.tv_title1).text.toString())
        // The reopened screen receives the stored bean itself, checked through its innerUrl.
        assertEquals(first.innerUrl, (again.intent.getSerializableExtra("result_card_activity_bean") as ResultCardBean).innerUrl)

        // Delete removes the record on the server and from the list.
        shown[1].findViewById<View>(R.id.tv_delete).performClick()
        dialogButton(R.id.dialog_btn_right)
        val api = MintsApplication.getInstance().apiService
        // The server's plant history is polled until one record is left, since the delete reaches
        // the server asynchronously.
        awaitMain { api.listImageHistory(hashMapOf<String, Any>("type" to "plant")).toBlocking().first().data.dataList.size == 1 }
        val left = api.listImageHistory(hashMapOf<String, Any>("type" to "plant")).toBlocking().first().data.dataList
        assertEquals(1, left.size)
        assertTrue(left.none { it.result.innerUrl == first.innerUrl })
        // The list is laid out again so the removed row is gone from the children read.
        shown = rows(list)
        assertEquals(1, shown.size)
        assertEquals(left[0].result.wiki!!.name, shown[0].findViewById<TextView>(R.id.item_tv).text.toString())

        // Text recognised from a photo is listed under 拍照取字.
        val text = recognised("general_basic", Color.BLACK)
        // Index 5 is the row for text taken from photos; the general_basic record must be listed
        // there alone.
        rows(record.findViewById(R.id.recy_record))[5].performClick()
        val words = open(RecordDetailActivity::class.java, next(record))
        awaitMain { words.records.size == 1 }
        assertEquals(text.innerUrl, words.records[0].result.innerUrl)
    }

    private fun pages(translate: TranslateActivity): List<String> {
        val pager = translate.findViewById<ViewPager>(R.id.trans_vp)
        // Reads only the pages the ViewPager has created, keeps each text up to its first space,
        // for example "[中文] translation-…" becomes "[中文]", and sorts them so page order does not
        // matter.
        return (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.text).text.toString().substringBefore(' ') }.sorted()
    }

    @Test
    fun aPhotoIsTranslatedEnglishToChineseThenWithPickedAndSwappedLanguagesAndComparedLineByLine() {
        // Translation is run by an unpaid user, unlike the recognition test above, which signs in
        // as paid.
        signIn(paid = false)
        grantCamera()
        val camera = cameraFromTile(R.id.trans)
        camera.findViewById<View>(R.id.tv_take_photo).performClick()
        val toTranslate = next(camera)
        // The captured photo is already uploaded under the server's files/translation- path when
        // TranslateActivity is started.
        assertTrue(toTranslate.getStringExtra("image_oss_path")!!.startsWith(ApiServer.start() + "files/translation-"))

        val controller = Robolectric.buildActivity(TranslateActivity::class.java, toTranslate).setup()
        // Delivers window focus to the activity before its pages are waited for.
        controller.windowFocusChanged(true)
        val translate = controller.get()
        awaitMain { pages(translate) == listOf("[中文]", "[英文]") }
        assertEquals("by default from English to Chinese", listOf("[中文]", "[英文]"), pages(translate))

        // The target picker: 日语, and the sheet's dismissal translates again.
        translate.findViewById<View>(R.id.right_tv).performClick()
        shadowOf(translate.mainLooper).idle()
        // The language sheet is found by the tag TranslateActivity's simple name, and its root
        // view is the language list.
        val sheet = translate.supportFragmentManager.findFragmentByTag(TranslateActivity::class.java.simpleName) as TransBottomSheetDialog
        val languages = rows(sheet.requireView() as RecyclerView)
        assertEquals("日语", languages[2].findViewById<TextView>(R.id.item_tv).text.toString())
        languages[2].performClick()
        // Picking a language changes the target label at once; the new translation comes only
        // after the sheet is dismissed.
        assertEquals("日语", translate.findViewById<TextView>(R.id.right_tv).text.toString())
        sheet.dismiss()
        awaitMain { pages(translate) == listOf("[日语]", "[英文]") }
        assertEquals(listOf("[日语]", "[英文]"), pages(translate))

        // Swap: from Japanese to English, translated again.
        translate.findViewById<View>(R.id.btn_exchange).performClick()
        // Main-looper time after the swap, before waiting for a page whose title is the source
        // label and whose text starts with the Japanese marker.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        val pager = translate.findViewById<ViewPager>(R.id.trans_vp)
        awaitMain {
            (0 until pager.childCount).map { pager.getChildAt(it) }.any {
                it.findViewById<TextView>(R.id.text_title).text == "原文：" && it.findViewById<TextView>(R.id.text).text.startsWith("[日语]")
            }
        }
        translate.findViewById<View>(R.id.iv_next).performClick()
        val detail = open(TranslateDetailActivity::class.java, next(translate))
        // single() requires exactly one source and translation pair in the comparison list.
        val pair = rows(detail.findViewById(R.id.trans_detail_recy)).single()
        assertTrue(pair.findViewById<TextView>(R.id.text).text.startsWith("[日语] translation-"))
        assertTrue(pair.findViewById<TextView>(R.id.text2).text.startsWith("[英文] translation-"))
        // Each copy button puts its own side's text on the clipboard, checked one after the other.
        pair.findViewById<View>(R.id.copy_iv_1).performClick()
        assertEquals(pair.findViewById<TextView>(R.id.text).text.toString(), clipboard())
        pair.findViewById<View>(R.id.copy_iv_2).performClick()
        assertEquals(pair.findViewById<TextView>(R.id.text2).text.toString(), clipboard())

        // Signed out, the page closes and LoadingActivity opens.
        UserManager.getInstance().onUnauthorized()
        val signedOut = Robolectric.buildActivity(TranslateActivity::class.java, toTranslate).setup().get()
        shadowOf(signedOut.mainLooper).idle()
        assertEquals(LoadingActivity::class.java.name, next(signedOut).component!!.className)
        assertTrue(signedOut.isFinishing)
    }
}
