/*
 * Robolectric tests cover video templates, the style carousel, the older home grid and chat
 * download, and scene-step reports against ApiServer. Fragments are hosted in a bare
 * AppCompatActivity under android.R.id.content, and each flow builds the next activity from the
 * intent the previous one started. Pickers are answered with a JPEG drawn into the cache dir, and
 * files the app downloads are first put on the server with an OkHttp PUT. Several checks run the
 * main looper for a set time and then require the started-intent queue to be empty, so a screen
 * opened twice fails the test.
 */
package com.dortera.qiancamera.jobs

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.SingleRequest
import com.dortera.qiancamera.JobTest
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.HotStyleBean
import com.dortera.qiancamera.ui.activitys.CameraActivity
import com.dortera.qiancamera.ui.activitys.ChangeIDPhotoActivity
import com.dortera.qiancamera.ui.activitys.ChatActivity
import com.dortera.qiancamera.ui.activitys.ClassifyActivity
import com.dortera.qiancamera.ui.activitys.CutOutActivity
import com.dortera.qiancamera.ui.activitys.GuideActivity
import com.dortera.qiancamera.ui.activitys.LoadingActivity
import com.dortera.qiancamera.ui.activitys.MainActivity
import com.dortera.qiancamera.ui.activitys.PeopleImgActivity
import com.dortera.qiancamera.ui.activitys.SampleStyleActivity
import com.dortera.qiancamera.ui.activitys.UnlockStyleActivity
import com.dortera.qiancamera.ui.activitys.VideoLoadingActivity
import com.dortera.qiancamera.ui.activitys.VideoSaveActivity
import com.dortera.qiancamera.ui.activitys.VideoUnlockStyleActivity
import com.dortera.qiancamera.ui.activitys.VipActivity
import com.dortera.qiancamera.ui.fragment.CenterFragment
import com.dortera.qiancamera.ui.fragment.MainFragment
import com.dortera.qiancamera.ui.fragment.PicFragment
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import manager.UserManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import server.ApiServer
import state.HotStyleState
import java.io.File
import java.util.concurrent.TimeUnit

/** Video templates, style carousel, older screens, event reports. */
@RunWith(RobolectricTestRunner::class)
class VideoAndOlderScreensTest : JobTest() {

    /**
     * A getter with no backing field, so every use reads the application of the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** A picked photo: a real JPEG in the cache dir, as the system picker would hand back. */
    private fun photo(): File {
        val bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 220, 240))
        // A darker rectangle, x 80 to 159 and y 60 to 299, on a light background, so the picked
        // photo is not a single flat colour.
        for (x in 80 until 160) for (y in 60 until 300) bitmap.setPixel(x, y, Color.rgb(150, 90, 60))
        // nanoTime in the name gives each pick its own file, so a later pick does not overwrite an
        // earlier one.
        val file = File(app.cacheDir, "picked_${System.nanoTime()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    private fun pickPhoto(activity: Activity) {
        val request = shadowOf(activity).nextStartedActivityForResult
        assertNotNull("the picker opens", request)
        // The picker request also sits in the plain started-intent queue; this assertion takes it
        // out, so it is not read later as the next screen.
        assertEquals(request.intent, shadowOf(activity).nextStartedActivity)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo())))
    }

    private fun RecyclerView.row(position: Int): View {
        // A view holder exists only once the list has laid out that position, so the row is waited
        // for first.
        awaitMain { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aVideoTemplateIsPickedFilledWithAPhotoMergedSavedAndShared() {
        signIn(paid = false)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views can be looked up right
        // after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CenterFragment()).commitNow()
        val tabs = host.findViewById<TabLayout>(R.id.tablayout)
        assertEquals("推荐", tabs.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.item_tv).text)
        awaitMain { (host.findViewById<RecyclerView>(R.id.rv_video_list)?.adapter?.itemCount ?: 0) > 0 }
        val grid = host.findViewById<RecyclerView>(R.id.rv_video_list)
        assertEquals("the templates of vedioPageList", 4, grid.adapter!!.itemCount)
        // Row 1 is the second template, whose video the loading intent must carry.
        grid.row(1).performClick()

        val toUnlock = shadowOf(host).nextStartedActivity
        assertEquals(VideoUnlockStyleActivity::class.java.name, toUnlock.component!!.className)
        val unlock = Robolectric.buildActivity(VideoUnlockStyleActivity::class.java, toUnlock).setup().get()
        unlock.findViewById<RecyclerView>(R.id.recyclerView).row(1).findViewById<View>(R.id.btn_unlock).performClick()
        // The unlock tap opens a confirm dialog; its right button leads to the photo picker
        // answered next.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_right).performClick()
        pickPhoto(unlock)
        awaitMain { shadowOf(unlock).peekNextStartedActivity() != null }
        val toLoading = shadowOf(unlock).nextStartedActivity
        assertEquals(VideoLoadingActivity::class.java.name, toLoading.component!!.className)
        // The server base replaces the placeholder, so the expected video is v2.mp4 under the
        // running server.
        assertEquals("template 2", "{base}files/v2.mp4".replace("{base}", ApiServer.start()), toLoading.getStringExtra("HOT_STYLE_VIDEO"))

        val loading = Robolectric.buildActivity(VideoLoadingActivity::class.java, toLoading).setup().get()
        awaitMain { ShadowToast.getTextOfLatestToast() == "视频合成中，请稍候" }
        assertEquals("the first poll: still merging", "视频合成中，请稍候", ShadowToast.getTextOfLatestToast())
        // Seven seconds of main-looper time let the later polls run until the merge is reported
        // done.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        awaitMain { shadowOf(loading).peekNextStartedActivity() != null }
        val toSave = shadowOf(loading).nextStartedActivity
        assertEquals(VideoSaveActivity::class.java.name, toSave.component!!.className)
        val merged = toSave.getStringExtra("HOT_STYLE_VIDEO")!!
        assertTrue(merged, merged.endsWith(".mp4"))
        // Eleven more seconds, a short real sleep and a further idle, so any late poll has had a
        // chance to start the save screen a second time.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertNull("VideoSaveActivity opens once", shadowOf(loading).nextStartedActivity)
        // Opened again, the job is ready at the first poll: the save screen still opens once.
        val again = Robolectric.buildActivity(VideoLoadingActivity::class.java, toLoading).setup().get()
        awaitMain { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(VideoSaveActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertNull("VideoSaveActivity opens once", shadowOf(again).nextStartedActivity)

        val save = Robolectric.buildActivity(VideoSaveActivity::class.java, toSave).setup().get()
        // The VideoView shadow records the path it was given, compared with the merged video's
        // address.
        assertEquals("it plays the merged video", merged, shadowOf(save.findViewById<VideoView>(R.id.video_view)).videoPath)
        save.findViewById<View>(R.id.tvSaveLeft).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "视频已经保存到相册" }
        // Exactly one file must be under externalCacheDir/Download after saving.
        val saved = File(app.externalCacheDir, "Download").listFiles()!!.single()
        // Decoded as ISO-8859-1, one character per byte, so the marker text can be found inside
        // the binary video.
        assertTrue(String(saved.readBytes(), Charsets.ISO_8859_1).contains("template 2"))
        save.findViewById<View>(R.id.tvSaveRight).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "分享取消" }
        assertEquals("the ShareSDK stand-in cancels", "分享取消", ShadowToast.getTextOfLatestToast())

        // Signed out (the server dropped the token), a pull empties the templates and ends.
        UserManager.getInstance().onUnauthorized()
        // The grid's parent is the refresh layout that drives pull-to-refresh and load-more.
        val srl = grid.parent as SmartRefreshLayout
        srl.autoRefresh()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(0, grid.childCount)
        // With the token gone the refresh ends with no rows left and the layout back in its idle
        // state.
        assertEquals(RefreshState.None, srl.state)
    }

    /** The model Glide was last asked to load into this view. */
    private fun ImageView.glideModel(): Any? {
        // Glide keeps its request in the view's tag under its own id; with no load there is no tag
        // and null is returned.
        val request = getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) ?: return null
        // The model is read from SingleRequest's private model field by reflection.
        return SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    @Test
    fun aStyleIsComparedPagedAndUnlockedWithAPhoto() {
        signIn(paid = false)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        HotStyleState.selectedTab = 3 // PicFragment's tab in the shell of the version that had it
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, PicFragment()).commitNow()
        val grid = host.findViewById<RecyclerView>(R.id.rvMainPage)
        awaitMain { (grid.adapter?.itemCount ?: 0) > 0 }
        // The first page holds ten styles.
        assertEquals("page 1 of homepageImagePageList", 10, grid.adapter!!.itemCount)
        grid.row(1).performClick()

        val toUnlock = shadowOf(host).nextStartedActivity
        assertEquals(UnlockStyleActivity::class.java.name, toUnlock.component!!.className)
        val unlock = Robolectric.buildActivity(UnlockStyleActivity::class.java, toUnlock).setup().get()
        assertEquals("樱花", unlock.findViewById<TextView>(R.id.tv_title).text)
        val pager = unlock.findViewById<RecyclerView>(R.id.recyclerView)
        val compare = pager.row(1).findViewById<View>(R.id.tv_change_style)
        val preview = pager.row(1).findViewById<ImageView>(R.id.iv_pre_image)
        // A press held from time 0 and released at time 10 on the compare button.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // While held, the preview loads the effect image of the second style from the intent's
        // HOT_STYLE_DATA list.
        assertEquals("held: the effect", toUnlock.getParcelableArrayListExtra<HotStyleBean>("HOT_STYLE_DATA")!![1].effectUrl, preview.glideModel())
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // On release it goes back to that style's original image.
        assertEquals("let go: the original", toUnlock.getParcelableArrayListExtra<HotStyleBean>("HOT_STYLE_DATA")!![1].imageUrl, preview.glideModel())

        // Scrolling to the last of the ten styles loads page 2, bringing the count to 20 and
        // changing the title.
        pager.smoothScrollToPosition(9)
        awaitMain { pager.adapter!!.itemCount > 10 }
        assertEquals("the last page loads page 2", 20, pager.adapter!!.itemCount)
        assertEquals("沙漠", unlock.findViewById<TextView>(R.id.tv_title).text)
        // Unlocking the tenth style, the last of page 1, opens the photo picker answered next.
        pager.row(9).findViewById<View>(R.id.btn_unlock).performClick()
        pickPhoto(unlock)
        awaitMain { shadowOf(unlock).peekNextStartedActivity() != null }
        val toPeople = shadowOf(unlock).nextStartedActivity
        assertEquals(PeopleImgActivity::class.java.name, toPeople.component!!.className)
        assertEquals(131, toPeople.getIntExtra("PICID", -1))
        val uploaded = toPeople.getStringExtra("image_path")!!
        assertTrue("the compressed photo is on the server", uploaded.startsWith(ApiServer.start() + "files/"))

        // Back on the list, more loads page 2: ten rows added after the first ten.
        val inserted = mutableListOf<Pair<Int, Int>>()
        // The observer records every inserted range, so a rebuilt list would show up as a
        // different range.
        grid.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        val srl = grid.parent as SmartRefreshLayout
        srl.autoLoadMore()
        awaitMain { grid.adapter!!.itemCount == 20 && srl.state == RefreshState.None }
        // A single insertion of ten rows at position 10, so page 2 is appended after the first
        // ten.
        assertEquals(listOf(10 to 10), inserted)
        // A pull empties the list: while page 1 is on its way, a scroll finds no row the list lost.
        host.supportFragmentManager.fragments.filterIsInstance<PicFragment>().single().onRefresh(srl)
        grid.scrollBy(0, grid.height)
        awaitMain { grid.adapter!!.itemCount == 10 }
        assertEquals(10, grid.adapter!!.itemCount)
    }

    @Test
    fun theOlderHomeSignsInMakesAnIdPhotoOpensTheCameraAndChatDownloadsAPackage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MainFragment()).commitNow()
        // Waits until the server has recorded saveTerminalInfo for the current user id, which
        // exists only after the visitor sign-in.
        awaitMain { ApiServer.recorded("api/user/saveTerminalInfo").any { it["userId"].asString == UserManager.getInstance().userId } }
        assertTrue("visitorLogin, then the device info", ApiServer.recorded("api/user/saveTerminalInfo").any { it["userId"].asString == UserManager.getInstance().userId })
        // ivCameraBack closes the dialog shown on the home screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivCameraBack).performClick()

        signIn(paid = false)
        host.findViewById<View>(R.id.iv_main_grid2).performClick()
        pickPhoto(host)
        awaitMain { shadowOf(host).peekNextStartedActivity() != null }
        val toIdPhoto = shadowOf(host).nextStartedActivity
        assertEquals(ChangeIDPhotoActivity::class.java.name, toIdPhoto.component!!.className)
        assertTrue(toIdPhoto.getStringExtra("image_third_path")!!.startsWith(ApiServer.start() + "files/idphoto_"))
        // The ID-photo screen gets the uploaded photo under files/idphoto_ and the colour blue.
        assertEquals("blue", toIdPhoto.getStringExtra("image_photo_color"))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, MainFragment()).commitNow()
        // Drains every intent started while MainActivity and its fragment were set up, so each
        // grid click below is read on its own.
        while (shadowOf(main).nextStartedActivity != null) continue
        val grid = listOf(R.id.iv_main_grid3 to SampleStyleActivity::class, R.id.iv_main_grid4 to SampleStyleActivity::class,
            R.id.iv_main_grid5 to CutOutActivity::class, R.id.iv_main_grid6 to SampleStyleActivity::class, R.id.iv_main_grid7 to CameraActivity::class,
            R.id.iv_main_grid8 to ClassifyActivity::class, R.id.iv_main_grid9 to SampleStyleActivity::class, R.id.iv_main_grid10 to SampleStyleActivity::class)
        // One read after each click; a tile that opens nothing gives null and breaks the list
        // comparison.
        val opened = grid.map { (id, _) -> main.findViewById<View>(id).performClick(); shadowOf(main).nextStartedActivity?.component?.className }
        assertEquals("the grid's screens; the camera entry is the centre tab", grid.map { it.second.java.name }, opened)

        // A 2048-byte package with a repeating byte pattern, compared byte for byte after the
        // download.
        val apk = ByteArray(2048) { (it * 31).toByte() }
        OkHttpClient().newCall(Request.Builder().url(ApiServer.start() + "files/chat_app.apk").put(apk.toRequestBody()).build()).execute().close()
        // chat.download.url is pointed at the uploaded package before ChatActivity is built.
        System.setProperty("chat.download.url", ApiServer.start() + "files/chat_app.apk")
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        chat.findViewById<View>(R.id.flChatDownload).performClick()
        awaitMain { shadowOf(chat).peekNextStartedActivity() != null }
        val install = shadowOf(chat).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载完成"))
        // The install intent's data Uri is read back through the content resolver and must hold
        // the exact bytes uploaded.
        assertTrue("the package from the server", apk.contentEquals(app.contentResolver.openInputStream(install.data!!)!!.readBytes()))
    }

    @Test
    fun guideLoadingAndVipStepsReachTheServer() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // The guide's sign-in is waited for until a token is present, before any step is clicked.
        awaitMain { UserManager.getInstance().token.isNotEmpty() }
        // The start button is clicked three times, and the intent read next is built as
        // VipActivity.
        repeat(3) { guide.findViewById<View>(R.id.btn_guide_start).performClick() }
        val vip = Robolectric.buildActivity(VipActivity::class.java, shadowOf(guide).nextStartedActivity).setup().get()
        vip.findViewById<View>(R.id.tvVipPay).performClick()
        val loading = Robolectric.buildActivity(LoadingActivity::class.java, Intent().putExtra(LoadingActivity.LOADING_TYPE, "0")).setup().get()
        // Four seconds of main-looper time before LoadingActivity's next screen is read and built
        // as VipActivity.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        Robolectric.buildActivity(VipActivity::class.java, shadowOf(loading).nextStartedActivity).setup()

        // The scene steps the guide, loading and VIP screens must report, as a set.
        val expected = listOf(2, 3, 4, 5, 6, 17, 18).map { "EVENT_TYPE_SCENCE_STEP$it" }.toSet()
        // A lambda, so every call reads the server's records again, keeping only the current
        // user's points.
        val points = { ApiServer.recorded("appNa/reportPoint").filter { it["userId"].asString == UserManager.getInstance().userId }.map { it["point"].asString }.toSet() }
        // Set equality fails on a missing or extra step, while repeated reports of the same step
        // are ignored.
        awaitMain { points() == expected }
        assertEquals(expected, points())
    }
}
