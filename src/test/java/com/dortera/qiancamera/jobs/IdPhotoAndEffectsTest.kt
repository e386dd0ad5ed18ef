/*
 * Drives the ID-photo, age and clarity effect, cartoon-face and hair-style screens under
 * Robolectric, and feeds them real JPEGs written to the cache directory. Each test checks both
 * what the screens show and what ApiServer recorded. Helpers build the test photo, answer the
 * picker with it, and wait for the next explicit activity start. Tests read a recorded-call count
 * before an action and compare it after, so calls made earlier in the run cannot satisfy the
 * checks. Each screen is built from the intent the previous screen started, following the user's
 * path.
 */
package com.dortera.qiancamera.jobs

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dortera.qiancamera.JobTest
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.ChangeIDPhotoActivity
import com.dortera.qiancamera.ui.activitys.CheckIDPhotoActivity
import com.dortera.qiancamera.ui.activitys.MainActivity
import com.dortera.qiancamera.ui.activitys.CartoonFaceActivity
import com.dortera.qiancamera.ui.activitys.ChangeFace2Activity
import com.dortera.qiancamera.ui.activitys.PreStyleActivity
import com.dortera.qiancamera.ui.activitys.SampleStyleActivity
import com.dortera.qiancamera.ui.activitys.SaveStyleActivity
import com.dortera.qiancamera.ui.widgets.PicCompareView
import android.widget.GridView
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import com.dortera.qiancamera.utils.FileUtils
import com.dortera.qiancamera.ui.activitys.ChangeFaceActivity
import com.dortera.qiancamera.ui.widgets.StickerContainer
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/** ID photo, photo effects, cartoon face, hair style. */
@RunWith(RobolectricTestRunner::class)
class IdPhotoAndEffectsTest : JobTest() {

    /**
     * A getter, so the application is looked up through RuntimeEnvironment on every access rather
     * than held in a field.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** A real JPEG of [w]×[h], a face-coloured block on grey. */
    private fun photo(w: Int, h: Int, name: String = "photo_${w}x$h.jpg"): File {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.GRAY)
        // The skin-toned block covers the middle half in each direction: for 300×400 it spans x
        // 75..224 and y 100..299, leaving a grey border.
        for (x in w / 4 until w * 3 / 4) for (y in h / 4 until h * 3 / 4) bmp.setPixel(x, y, Color.rgb(230, 180, 150))
        val f = File(app.cacheDir, name)
        // Written at JPEG quality 90; use closes the stream, so the file is complete before the
        // picker hands its Uri over.
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return f
    }

    /**
     * Returns the next started intent that names a component, or null if the awaitMain condition
     * never holds.
     */
    private fun started(host: Activity): Intent? {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so implicit starts without a
        // component are consumed and skipped. The condition turns true once an explicit start has
        // been captured in next.
        awaitMain { shadowOf(host).nextStartedActivity?.also { if (it.component != null) next = it } != null && next != null }
        // Printed when no screen was started, so the latest toast shows why before the caller's !!
        // fails.
        if (next == null) println("latest toast: " + ShadowToast.getTextOfLatestToast())
        return next
    }

    /** The dealImage calls of this test with this [type]. */
    private fun dealt(type: String) = ApiServer.recorded("api/ai/dealImage").filter { it.get("type").asString == type }

    /** The compare view shows the original and, beside it, the result once it has loaded. */
    private fun comparing(v: PicCompareView) = v.getChildAt(1).visibility == View.VISIBLE && (v.getChildAt(1) as ImageView).drawable != null

    /**
     * Takes the latest startActivityForResult request off the shadow's queue and answers it as a
     * picker would, with RESULT_OK and the file's Uri as data.
     */
    private fun pick(host: Activity, file: File) {
        val request = shadowOf(host).nextStartedActivityForResult
        assertNotNull("the picker opens", request)
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun RecyclerView.clickItem(pos: Int) {
        // The list is measured and laid out at 1080×400 by hand so that view holders exist;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // the !! then fails.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 400)
        findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    /**
     * Paid path: the home tile opens the picker and the photo goes to ChangeIDPhotoActivity. A
     * colour and a size each make a new createIDPhoto call, and next saves. A too-small photo then
     * lands on CheckIDPhotoActivity instead.
     */
    @Test
    fun idPhotoIsMadeRecolouredResizedAndSavedOrItsReasonsListed() {
        signIn(paid = true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.iv_main_grid2).performClick()
        pick(main, photo(300, 400))
        var next = started(main)
        assertEquals(ChangeIDPhotoActivity::class.java.name, next!!.component!!.className)

        val change = Robolectric.buildActivity(ChangeIDPhotoActivity::class.java, next).setup().get()
        // Baseline count; the two waits below expect one call and then two calls beyond it.
        val made = ApiServer.recorded("api/ai/createIDPhoto").size
        change.findViewById<RecyclerView>(R.id.bgColorRv).clickItem(1)
        // The wait also needs the latest dialog closed, so the next click is not made while the
        // loading dialog is still up.
        awaitMain { ApiServer.recorded("api/ai/createIDPhoto").size > made && !ShadowDialog.getLatestDialog().isShowing }
        change.findViewById<RecyclerView>(R.id.inchRv).clickItem(3)
        awaitMain { ApiServer.recorded("api/ai/createIDPhoto").size > made + 1 && !ShadowDialog.getLatestDialog().isShowing }
        // The last request carries both choices: position 1 of the colour list as "red" and
        // position 3 of the size list as specID "5".
        val last = ApiServer.recorded("api/ai/createIDPhoto").last()
        assertEquals("red", last.get("bkColor").asString)
        assertEquals("5", last.get("specID").asString)

        val completed = ApiServer.recorded("api/ai/completeCreateIDPhoto").size
        change.findViewById<View>(R.id.iv_next).performClick()
        awaitMain { ApiServer.recorded("api/ai/completeCreateIDPhoto").size > completed }
        val saved = ApiServer.recorded("api/ai/completeCreateIDPhoto").last()
        // The local copy is named from the size and colour labels followed by an underscore, and
        // ends in .jpeg.
        assertTrue(FileUtils.getImageDir(change).list()!!.any { it.startsWith("小二寸_红_") && it.endsWith(".jpeg") })
        // The uploaded result is fetched by its URL and read with ImageIO on the JVM side, so real
        // pixels can be checked.
        val uploaded = ImageIO.read(URL(saved.get("result").asString))
        assertEquals("the 小二寸 size", 413 to 531, uploaded.width to uploaded.height)
        // Pixel (2, 2) sits in the corner, in the background, so it must be strongly red.
        val corner = java.awt.Color(uploaded.getRGB(2, 2))
        assertTrue("on red", corner.red > 150 && corner.green < 80 && corner.blue < 80)

        // A photo too small: the server answers 600 and its reasons are listed, one per line.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        main.findViewById<View>(R.id.iv_main_grid2).performClick()
        // 100×120 is small enough for the server to refuse, unlike the 300×400 photo above.
        pick(main, photo(100, 120))
        next = started(main)
        assertEquals(CheckIDPhotoActivity::class.java.name, next!!.component!!.className)
        val check = Robolectric.buildActivity(CheckIDPhotoActivity::class.java, next).setup().get()
        // The result text begins with the first listed reason.
        assertTrue(check.findViewById<TextView>(R.id.tv_result_info).text.toString().startsWith("照片尺寸过小"))
    }

    /**
     * Age effect: cells are tapped on PreStyleActivity, and each new age makes one dealImage
     * request. A repeated age reuses the cached result. Saving passes the shown image's URL to
     * SaveStyleActivity, and clarity then runs without a tap.
     */
    @Test
    fun photoEffectsAgeGridAndClarityShowBeforeAndAfterAndSave() {
        signIn(paid = true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The extra is set as the home tile sets it; the title and the sample video checked below
        // depend on it.
        val sample = Robolectric.buildActivity(SampleStyleActivity::class.java,
            Intent(app, SampleStyleActivity::class.java).putExtra("STYLE_TYPE", "changeToYoung")).setup().get() // as the home tile opens it
        assertEquals("变老变年轻特效", sample.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, sample.findViewById<View>(R.id.vv).visibility)
        // The shadow's video URI ends with the raw resource id, so this checks which clip was set.
        assertTrue("R.raw.test plays", shadowOf(sample.findViewById<VideoView>(R.id.vv)).videoURIString.endsWith("/" + R.raw.test))
        sample.findViewById<View>(R.id.btnSample).performClick()
        pick(sample, photo(240, 320))
        val toPre = started(sample)!!
        assertEquals(PreStyleActivity::class.java.name, toPre.component!!.className)

        val pre = Robolectric.buildActivity(PreStyleActivity::class.java, toPre).setup().get()
        // The pager's first child is taken as the grid of age cells.
        val grid = pre.findViewById<ViewPager>(R.id.vp_grid).getChildAt(0) as GridView
        // Saves the current result: clicks the right-hand text, expects SaveStyleActivity and
        // returns the URL it was given. Each call consumes one started intent.
        fun saved(): String {
            pre.findViewById<View>(R.id.iv_right_text).performClick()
            val toSave = started(pre)!!
            assertEquals(SaveStyleActivity::class.java.name, toSave.component!!.className)
            return toSave.getStringExtra("IMG_URL")!!
        }
        grid.performItemClick(null, 4, 4)   // the 60 cell
        awaitMain { dealt("changeToYoung").isNotEmpty() && comparing(pre.findViewById(R.id.iv_pre_view)) }
        // The request's age field shows which cell was processed.
        assertEquals(60, dealt("changeToYoung").last().get("age").asInt)
        val at60 = saved()
        // The count of 2 asserted after the cached tap below shows that tapping cell 0 adds no
        // changeToYoung request.
        grid.performItemClick(null, 0, 0)
        grid.performItemClick(null, 1, 1)   // the 10 cell
        awaitMain { dealt("changeToYoung").size == 2 && comparing(pre.findViewById(R.id.iv_pre_view)) }
        assertEquals(10, dealt("changeToYoung").last().get("age").asInt)
        val at10 = saved()
        grid.performItemClick(null, 4, 4)   // cached: no third request
        // Cell 4 was done already, so saving gives back the earlier URL and no new request is
        // made.
        assertEquals(at60, saved())
        assertEquals(2, dealt("changeToYoung").size)
        // Different ages must yield different pictures, compared by their top-left pixel.
        assertTrue("two ages, two pictures", ImageIO.read(URL(at60)).getRGB(0, 0) != ImageIO.read(URL(at10)).getRGB(0, 0))
        // A cached cell tapped while another cell's photo uploads: the result is the other cell's.
        grid.performItemClick(null, 2, 2)   // the 20 cell
        grid.performItemClick(null, 1, 1)   // the 10 cell, cached
        // The third request is the one for cell 20; idling afterwards lets its response arrive.
        awaitMain { dealt("changeToYoung").size == 3 }
        ShadowLooper.idleMainLooper()
        assertEquals(20, dealt("changeToYoung").last().get("age").asInt)
        // Cell 20's answer came last, yet the save still returns the 10 image, so a late answer
        // does not replace a later tap.
        assertEquals(at10, saved())
        // The late answer was still cached for cell 20, so tapping it again shows that answer
        // without a fourth request, and the save differs from the 10 image.
        grid.performItemClick(null, 2, 2)   // cached: no fourth request
        assertTrue(saved() != at10)
        assertEquals(3, dealt("changeToYoung").size)

        // Clarity runs as the screen opens and compares before and after.
        val clarity = Robolectric.buildActivity(PreStyleActivity::class.java, Intent(app, PreStyleActivity::class.java)
            .putExtra("STYLE_TYPE", "image_clarity").putExtra("PHOTO_PATH", photo(240, 320).path)).setup().get()
        awaitMain { comparing(clarity.findViewById(R.id.iv_pre_view)) }
        // Opening the screen made exactly one image_clarity request.
        assertEquals(1, dealt("image_clarity").size)
        assertTrue(comparing(clarity.findViewById(R.id.iv_pre_view)))
    }

    /**
     * Cartoon styles: a failed upload must close the loading dialog; after that, two styles are
     * applied, compared and saved.
     */
    @Test
    fun cartoonFaceStylesAreAppliedComparedAndSaved() {
        signIn(paid = true)
        val path = photo(240, 320).path
        val cartoon = Robolectric.buildActivity(CartoonFaceActivity::class.java,
            Intent(app, CartoonFaceActivity::class.java).putExtra("image_path", path)).setup().get()
        // uploadFailing wraps the first tap so its upload fails; the check below needs the dialog
        // shut afterwards.
        uploadFailing { cartoon.findViewById<View>(R.id.iv_cartoon_grid1).performClick() }
        assertTrue("the loading dialog is closed", !ShadowDialog.getLatestDialog().isShowing)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        cartoon.findViewById<View>(R.id.iv_cartoon_grid1).performClick()
        awaitMain { dealt("facebody").isNotEmpty() && comparing(cartoon.findViewById(R.id.iv_bg)) }
        // Tile 1 is sent as faceType "3d", and tile 5 below as "artstyle".
        assertEquals("3d", dealt("facebody").last().get("faceType").asString)
        assertTrue(comparing(cartoon.findViewById(R.id.iv_bg)))
        cartoon.findViewById<View>(R.id.iv_cartoon_grid5).performClick()
        awaitMain { dealt("facebody").size > 1 }
        assertEquals("artstyle", dealt("facebody").last().get("faceType").asString)
        // Both requests carry the same imgUrl, so the photo is uploaded once and reused for the
        // second style.
        assertEquals("the upload is reused", dealt("facebody")[0].get("imgUrl"), dealt("facebody")[1].get("imgUrl"))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        cartoon.findViewById<View>(R.id.iv_right_text).performClick()
        val toSave = started(cartoon)!!
        assertEquals(SaveStyleActivity::class.java.name, toSave.component!!.className)
        // The saved URL is the facebody result.
        assertTrue(toSave.getStringExtra("IMG_URL")!!.contains("facebody"))
    }

    /**
     * The newer hair screen loads two tabs and makes a faceTwoFace request as it opens. A male
     * style moves the tab underline, and save passes type "hair". The older ChangeFaceActivity
     * then lists styles by sex, shows the chosen one as a sticker, and saves after a failed
     * upload.
     */
    @Test
    fun hairStyleListsLoadTabsFollowAndTheStyleIsAppliedAndSaved() {
        signIn(paid = true)
        val face = Robolectric.buildActivity(ChangeFace2Activity::class.java,
            Intent(app, ChangeFace2Activity::class.java).putExtra("image_path", photo(240, 320).path)).setup().get()
        val tabs = face.findViewById<RecyclerView>(R.id.rv_tab)
        // The first faceTwoFace request comes from opening the screen, before any style is tapped.
        awaitMain { tabs.adapter!!.itemCount == 2 && dealt("faceTwoFace").isNotEmpty() }
        assertEquals(2, tabs.adapter!!.itemCount)
        face.findViewById<RecyclerView>(R.id.rv_face).clickItem(2)   // the first male style
        awaitMain { dealt("faceTwoFace").size > 1 }
        // The template of the tapped style ends in h4.png.
        assertTrue(dealt("faceTwoFace").last().get("aliTemp").asString.endsWith("h4.png"))
        // Laid out again by hand so that holders for both tabs exist after the tap.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        tabs.layout(0, 0, 1080, 200)
        // Tapping a male style shows the underline on tab 1 and hides it on tab 0.
        assertEquals(View.VISIBLE, tabs.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.line).visibility)
        assertEquals(View.GONE, tabs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.line).visibility)

        face.findViewById<View>(R.id.iv_right_text).performClick()
        val toSave = started(face)!!
        assertEquals(SaveStyleActivity::class.java.name, toSave.component!!.className)
        assertEquals("hair", toSave.getStringExtra("STYLE_TYPE"))
        assertTrue(toSave.getStringExtra("IMG_URL")!!.contains("/files/"))

        // The older screen: lists by sex (hairPageList), the chosen style as a sticker, save.
        val old = Robolectric.buildActivity(ChangeFaceActivity::class.java,
            Intent(app, ChangeFaceActivity::class.java).putExtra("image_path", photo(240, 320).path)).setup().get()
        val pager = old.findViewById<ViewPager>(R.id.view_pager)
        // single() fails unless the container holds exactly one StickerContainer.
        val sticker = (0 until old.findViewById<ViewGroup>(R.id.hot_container).childCount)
            .map { old.findViewById<ViewGroup>(R.id.hot_container).getChildAt(it) }.filterIsInstance<StickerContainer>().single()
        // The first page lists 3 items, and the sticker's image has loaded.
        awaitMain { (pager.getChildAt(0) as RecyclerView).adapter!!.itemCount == 3 && sticker.stickerImageView.drawable != null }
        assertEquals(3, (pager.getChildAt(0) as RecyclerView).adapter!!.itemCount)
        pager.currentItem = 1
        // The male list is found as the pager child whose adapter differs from the first child's,
        // not by index.
        val male = (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }.first { it.adapter !== (pager.getChildAt(0) as RecyclerView).adapter }
        awaitMain { male.adapter!!.itemCount == 3 }
        assertEquals(3, male.adapter!!.itemCount)
        male.clickItem(2)
        // Idles so the click's effects settle before saving.
        shadowOf(Looper.getMainLooper()).idle()
        // A failed upload on save must close the dialog; the second click then goes through.
        uploadFailing { old.findViewById<View>(R.id.iv_right_text).performClick() }
        assertTrue("the loading dialog is closed", !ShadowDialog.getLatestDialog().isShowing)
        old.findViewById<View>(R.id.iv_right_text).performClick()
        val oldSave = started(old)!!
        assertEquals(SaveStyleActivity::class.java.name, oldSave.component!!.className)
        assertEquals("hair", oldSave.getStringExtra("STYLE_TYPE"))
    }
}
