/*
 * Covers putting a picked person onto a style background, saving and sharing the result, the
 * group-photo editor and the camera cutout. It runs under Robolectric with native graphics, so
 * Bitmaps hold real pixels that can be compared. A background is identified by comparing pixel (0,
 * 0) of the shown bitmap with that of the style's effect image. Uploaded results are recognised by
 * their URL starting with the API base URL plus "files/". Whether the group-photo entry opens the
 * editor or LoadingActivity depends on the paid flag passed to signIn.
 */
package com.dortera.qiancamera.jobs

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Camera
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dortera.qiancamera.JobTest
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.HotStyleBean
import com.dortera.qiancamera.ui.activitys.ChangeFace2Activity
import com.dortera.qiancamera.ui.activitys.CutOutActivity
import com.dortera.qiancamera.ui.activitys.HomeTintActivity
import com.dortera.qiancamera.ui.activitys.LoadingActivity
import com.dortera.qiancamera.ui.activitys.MainActivity
import com.dortera.qiancamera.ui.activitys.MultiBodySegActivity
import com.dortera.qiancamera.ui.activitys.PeopleImgActivity
import com.dortera.qiancamera.ui.activitys.SampleStyleActivity
import com.dortera.qiancamera.ui.activitys.SaveStyleActivity
import com.dortera.qiancamera.ui.widgets.StickerContainer
import com.dortera.qiancamera.ui.widgets.ShareSingleDialog
import com.dortera.qiancamera.utils.FileUtils
import network.ApiService
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL

/** Portrait on a style background, the result, group photo, camera cutout. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PortraitAndGroupPhotoTest : JobTest() {

    /**
     * Looked up on every access rather than held in a field.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Called at different points in the tests; the cutout retry test creates its activity before
     * calling it.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A picked photo: a real JPEG, a dark figure on a light ground. */
    private fun photo(name: String = "picked.jpg"): File {
        val bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        // The 60×80 ground is white, with a blue-toned column at x 20..39, y 10..79: 20 pixels
        // wide and 70 tall.
        for (x in 20 until 40) for (y in 10 until 80) bitmap.setPixel(x, y, Color.rgb(40, 60, 160))
        val file = File(app.cacheDir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    /** Answers the picker the activity opened last with [file]. */
    private fun pick(activity: Activity, file: File) {
        // Pops the startActivityForResult record of the latest start.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The same start also sits in the plain started list. Popping it here stops nextStarted
        // from returning the picker instead of the next screen.
        shadowOf(activity).nextStartedActivity // the same start, from the plain list
        // The request must be a content picker.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun nextStarted(activity: Activity): Intent {
        // peekNextStartedActivity does not remove the intent, so the wait leaves it for the line
        // below. Unlike started in IdPhotoAndEffectsTest, this helper does not skip implicit
        // starts.
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity!!
    }

    /**
     * Null when the file is not a decodable image.
     */
    private fun decode(path: String): Bitmap? = FileInputStream(path).use { BitmapFactory.decodeStream(it) }

    /**
     * Null while the view has no drawable, or has one that is not a BitmapDrawable.
     */
    private fun bitmapOf(view: ImageView): Bitmap? = (view.drawable as? BitmapDrawable)?.bitmap

    /**
     * The pixel at (0, 0) of the image at the URL, decoded from a stream opened on it.
     */
    private fun groundOf(url: String): Int = URL(url).openStream().use { BitmapFactory.decodeStream(it) }.getPixel(0, 0)

    /**
     * The carousel style at index 1 opens PeopleImgActivity with the uploaded person on that
     * style's background. The person is deleted and re-added, the background is changed and a tab
     * is tapped. After a failed upload, the save goes through.
     */
    @Test
    fun aStyleFromTheCarouselTakesThePickedPersonOntoItsBackgroundAndSaves() {
        signIn(paid = false)
        // Fetched through the app's own apiService and blocked on, so the test holds the same list
        // the carousel is given.
        val styles = MintsApplication.getInstance().apiService
            .getHotStyleListV1(hashMapOf<String, Any>("typeId" to 1, "page" to 1, "limit" to 10)).toBlocking().first().data.list
        val toTint = Intent(app, HomeTintActivity::class.java)
            .putParcelableArrayListExtra("HOT_STYLE_DATA", ArrayList<HotStyleBean>(styles))
            .putExtra("CURRENT_INDEX", 1).putExtra("CURRENT_PAGE", 1)
        val tint = Robolectric.buildActivity(HomeTintActivity::class.java, toTint).setup().get()
        grant()
        tint.findViewById<View>(R.id.btn).performClick()
        pick(tint, photo())
        val toPeople = nextStarted(tint)
        assertEquals(PeopleImgActivity::class.java.name, toPeople.component!!.className)
        // The picked photo is passed on as an uploaded file URL, not a local path.
        assertTrue(toPeople.getStringExtra("image_path")!!.startsWith(ApiService.ApiServiceFactory.baseUrl() + "files/"))
        // PICID is the imageid of the style at the current index, 1.
        assertEquals(styles[1].imageid, toPeople.getIntExtra("PICID", -1))

        val people = Robolectric.buildActivity(PeopleImgActivity::class.java, toPeople).setup().get()
        val grid = people.findViewById<RecyclerView>(R.id.rv_people)
        val background = people.findViewById<ImageView>(R.id.iv_bg)
        awaitMain { grid.adapter!!.itemCount > 0 && bitmapOf(background) != null }
        // 1 + 20: the 无背景 entry plus the 20 styles of homeV1Msg.
        assertEquals("无背景 and every style of homeV1Msg", 1 + 20, grid.adapter!!.itemCount)
        assertEquals("the style types of homeV1Msg", 3, people.findViewById<RecyclerView>(R.id.rv_tab).adapter!!.itemCount)
        // styles[1]'s effect image is under the person, matched by pixel (0, 0).
        assertEquals("the chosen style is under the person", groundOf(styles[1].effectUrl!!), bitmapOf(background)!!.getPixel(0, 0))
        val sticker = people.findViewById<ViewGroup>(R.id.hot_container).getChildAt(0) as StickerContainer
        awaitMain { sticker.stickerImageView.drawable != null }
        assertNotNull("the cut-out person is shown", sticker.stickerImageView.drawable)

        // the person is replaced: delete it with its handle, then add another
        val first = sticker.stickerImageView
        // A down and an up at (paddingLeft, paddingLeft), inside the padded corner of the image
        // view, put the sticker into delete mode.
        val corner = first.paddingLeft.toFloat()
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, corner, corner, 0))
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, corner, corner, 0))
        assertTrue(sticker.isDelete)
        // The container's last child opens the picker for a replacement person.
        sticker.getChildAt(sticker.childCount - 1).performClick()
        pick(people, photo("another.jpg"))
        awaitMain { !sticker.isDelete && sticker.stickerImageView.drawable != null }
        assertTrue("a new person stands in", sticker.stickerImageView !== first && sticker.stickerImageView.drawable != null)

        // another background
        awaitMain { grid.findViewHolderForAdapterPosition(3) != null }
        // Position 3 is styles[2]: position 0 is 无背景, so style i sits at position i + 1.
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        awaitMain { bitmapOf(background)?.getPixel(0, 0) == groundOf(styles[2].effectUrl!!) }
        assertEquals(groundOf(styles[2].effectUrl!!), bitmapOf(background)!!.getPixel(0, 0))

        // A type's tab scrolls the backgrounds to that type's first one, after 无背景 and the 12 hot ones.
        people.findViewById<RecyclerView>(R.id.rv_tab).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Waits until the smooth scroll ends before reading the first visible position.
        awaitMain { !grid.layoutManager!!.isSmoothScrolling }
        // 13 = 1 for 无背景 + 12 hot styles, which makes it the first background of tab 1's type.
        assertEquals(13, (grid.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        // The first save has its upload fail and must still close the dialog; the second click
        // goes through.
        uploadFailing { people.findViewById<View>(R.id.iv_right_text).performClick() }
        assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing)
        people.findViewById<View>(R.id.iv_right_text).performClick()
        val toSave = nextStarted(people)
        assertEquals(SaveStyleActivity::class.java.name, toSave.component!!.className)
        assertTrue(toSave.getStringExtra("IMG_URL")!!.startsWith(ApiService.ApiServiceFactory.baseUrl() + "files/"))
    }

    /** The home page's group-photo entry, as MainActivity shows it. */
    private fun pickForGroupPhoto(): Pair<MainActivity, Intent> {
        // Opens the home page, waits for the group-photo tile, grants permissions, picks
        // ground.jpg, and returns the home activity with the intent it started next.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitMain { main.findViewById<View>(R.id.iv_main_grid1) != null }
        grant()
        main.findViewById<View>(R.id.iv_main_grid1).performClick()
        pick(main, photo("ground.jpg"))
        return main to nextStarted(main)
    }

    @Test
    fun anUnpaidUserIsSentToLoadingActivity() {
        signIn(paid = false, mobile = "13900000001")
        // An unpaid user is sent to LoadingActivity.
        assertEquals(LoadingActivity::class.java.name, pickForGroupPhoto().second.component!!.className)
    }

    @Test
    fun theResultIsSavedToThePictureFolderAndOpensTheShareCard() {
        signIn(paid = false)
        // nanoTime keeps the file name from clashing with earlier uploads in the run.
        val url = ApiService.ApiServiceFactory.baseUrl() + "files/result-" + System.nanoTime() + ".jpg"
        // The photo is PUT at that URL so SaveStyleActivity has a real image to load.
        OkHttpClient().newCall(Request.Builder().url(url)
            .put(RequestBody.create(null, photo().readBytes())).build()).execute().close()
        val save = Robolectric.buildActivity(SaveStyleActivity::class.java, Intent().putExtra("IMG_URL", url)).setup().get()
        awaitMain { save.findViewById<ImageView>(R.id.iv_img).drawable != null }
        assertNotNull("the result is shown", save.findViewById<ImageView>(R.id.iv_img).drawable)

        save.findViewById<View>(R.id.tvSaveLeft).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "图片保存到相册成功！" }
        // Exactly one .jpeg must be in the picture folder. It is 60 wide like the source, so it is
        // saved at its own size.
        val saved = FileUtils.getImageDir(app).listFiles()!!.filter { it.name.endsWith(".jpeg") }
        assertEquals(1, saved.size)
        assertEquals(60, decode(saved[0].path)!!.width)

        save.findViewById<View>(R.id.tvSaveRight).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The share button opens a ShareSingleDialog.
        assertTrue("the share card is shown", dialog is ShareSingleDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.llDialogShareWx).performClick()
        // Choosing WeChat closes the card.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aGroupPhotoTakesPeopleAsLayersThatAreSelectedDeletedAndSaved() {
        signIn(paid = true)
        val (_, toGroup) = pickForGroupPhoto()
        // For a paid user, the same entry leads to MultiBodySegActivity.
        assertEquals(MultiBodySegActivity::class.java.name, toGroup.component!!.className)
        val group = Robolectric.buildActivity(MultiBodySegActivity::class.java, toGroup).setup().get()
        val layers = group.findViewById<FrameLayout>(R.id.hot_container)
        val list = group.findViewById<RecyclerView>(R.id.recy_choose)
        // Child 0 of the layers is the background ImageView.
        awaitMain { (layers.getChildAt(0) as ImageView).drawable != null }
        assertNotNull("the background photo is shown", (layers.getChildAt(0) as ImageView).drawable)

        grant()
        // Each pass taps list position n and picks a person. It then waits until layer n is a
        // StickerContainer with its image, so the layer count is n + 1.
        for (n in 1..2) {
            awaitMain { list.findViewHolderForAdapterPosition(n) != null }
            list.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
            pick(group, photo("person$n.jpg"))
            awaitMain { layers.childCount == n + 1 && (layers.getChildAt(n) as StickerContainer).stickerImageView.drawable != null }
            assertEquals(n + 1, layers.childCount)
        }
        // 4 list items: the background, two people and the add entry.
        assertEquals("background, two people, add", 4, list.adapter!!.itemCount)

        val first = layers.getChildAt(1) as StickerContainer
        // Tapping item 1's image selects it: its close mark shows and the layer's handles are
        // shown.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_img).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_close).visibility)
        assertTrue("the selected layer shows its handles", first.stickerImageView.isControlsShown)
        // Closing removes the selected person from the layers and detaches it from its parent.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_close).performClick()
        assertEquals("the selected person is gone", 2, layers.childCount)
        assertNull(first.parent)
        // The remaining person moves to child 1 and to list position 1.
        val second = layers.getChildAt(1) as StickerContainer
        awaitMain { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_img).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("the person left is selected at once", View.VISIBLE,
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_close).visibility)
        assertTrue(second.stickerImageView.isControlsShown)

        group.findViewById<View>(R.id.iv_right_text).performClick()
        val toSave = nextStarted(group)
        assertEquals(SaveStyleActivity::class.java.name, toSave.component!!.className)
        assertTrue(toSave.getStringExtra("IMG_URL")!!.startsWith(ApiService.ApiServiceFactory.baseUrl() + "files/"))
    }

    @Test
    fun theCameraCutoutGoesToTheHairStylesForChangeFaceAndToTheBackgroundsOtherwise() {
        signIn(paid = false)
        // With STYLE_TYPE changeFace, the sample button opens CutOutActivity directly, with no
        // picker.
        val sample = Robolectric.buildActivity(SampleStyleActivity::class.java, Intent().putExtra("STYLE_TYPE", "changeFace")).setup().get()
        sample.findViewById<View>(R.id.btnSample).performClick()
        val toCut = shadowOf(sample).nextStartedActivity
        assertEquals(CutOutActivity::class.java.name, toCut.component!!.className)
        grant()
        val cut = Robolectric.buildActivity(CutOutActivity::class.java, toCut).setup().get()
        // Idles so the camera is bound before its field is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the private camera field by reflection; lensFacing is CameraX's 0 for the front
        // lens and 1 for the back.
        fun lens() = (CutOutActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(cut) as Camera).cameraInfo.lensFacing
        val before = lens()
        cut.findViewById<View>(R.id.tv_switch_camera).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // 1 - before swaps 0 and 1, so the switch button must change the lens.
        assertEquals("the other lens", 1 - before, lens())
        cut.findViewById<View>(R.id.tv_take_photo).performClick()
        // The capture leads to ChangeFace2Activity with a decodable photo path.
        val toFace = nextStarted(cut)
        assertEquals(ChangeFace2Activity::class.java.name, toFace.component!!.className)
        assertNotNull("the captured photo", decode(toFace.getStringExtra("image_path")!!))

        // Without a style type, the album path leads to PeopleImgActivity with a bodySeg result
        // URL.
        val album = Robolectric.buildActivity(CutOutActivity::class.java).setup().get()
        album.findViewById<View>(R.id.tv_album).performClick()
        pick(album, photo())
        val toPeople = nextStarted(album)
        assertEquals(PeopleImgActivity::class.java.name, toPeople.component!!.className)
        assertTrue("the cut-out person", toPeople.getStringExtra("image_path")!!.startsWith(ApiService.ApiServiceFactory.baseUrl() + "files/bodySeg"))
    }

    @Test
    fun aCutoutCaptureCanBeTriedAgainAfterALateGrantAndAfterAFailedWrite() {
        signIn(paid = false)
        val cut = Robolectric.buildActivity(CutOutActivity::class.java).setup().get() // not granted yet: no camera
        grant()
        // The take-photo button and the picture folder are handed to the shared retry check.
        aCaptureIsTriedAgain(cut.findViewById(R.id.tv_take_photo), FileUtils.getImageDir(cut))
    }
}
