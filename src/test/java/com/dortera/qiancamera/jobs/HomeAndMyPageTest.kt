package com.dortera.qiancamera.jobs

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import click.ClickGuard
import com.dortera.qiancamera.JobTest
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.HotStyleBean
import com.dortera.qiancamera.ui.activitys.Backcash2Activity
import com.dortera.qiancamera.ui.activitys.CameraActivity
import com.dortera.qiancamera.ui.activitys.ContactusActivity
import com.dortera.qiancamera.ui.activitys.CutOutActivity
import com.dortera.qiancamera.ui.activitys.HomeTintActivity
import com.dortera.qiancamera.ui.activitys.MainActivity
import com.dortera.qiancamera.ui.activitys.OrderRecordActivity
import com.dortera.qiancamera.ui.activitys.SampleStyleActivity
import com.dortera.qiancamera.ui.activitys.SettingsActivity
import com.dortera.qiancamera.ui.activitys.VipActivity
import com.dortera.qiancamera.ui.fragment.MainFragment2
import com.dortera.qiancamera.ui.fragment.MyFragment
import com.dortera.qiancamera.ui.fragment.PicContentFragment
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import state.HotStyleState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The home shell, the home feed, the my page. */
@RunWith(RobolectricTestRunner::class)
class HomeAndMyPageTest : JobTest() {

    /**
     * Both tab fragments stay added and the shell only hides one, so the visible tab is the first
     * of them that is not hidden; the result is null before either is added.
     */
    private fun MainActivity.shown(): Fragment? = supportFragmentManager.fragments.firstOrNull { (it is MainFragment2 || it is MyFragment) && !it.isHidden }

    /** Lets ClickGuard's 500 ms window pass, so the next tap or resume on the same view counts. */
    private fun later() = ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)

    /** A finger drag over [view]: up (to load more at the end) or down (to refresh at the top). */
    private fun drag(view: View, up: Boolean) {
        // Starts near the bottom for an upward drag and near the top for a downward one, then
        // makes 30 moves of 25 px: on a 1000 px view an upward drag goes from y 900 to y 150, 750
        // px in all.
        val x = view.width / 2f
        var y = if (up) view.height * 0.9f else view.height * 0.1f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        repeat(30) {
            y += if (up) -25f else 25f
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16L * (it + 1), MotionEvent.ACTION_MOVE, x, y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0))
        // The idle lets the refresh layout react to the release and play out its animation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun theShellSwitchesHomeAndMyKeepingBothOpensTheCameraAndExitsOnASecondBack() {
        signIn(paid = false, mobile = "13800000014")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.shown()
        assertTrue(home is MainFragment2)

        main.findViewById<View>(R.id.tab_rl_my).performClick()
        ShadowLooper.idleMainLooper()
        val my = main.shown()
        assertTrue(my is MyFragment)
        assertEquals(2, HotStyleState.selectedTab)
        assertTrue("home is kept, only hidden", home!!.isAdded && home.isHidden)
        // The VIP entry shows only once MyFragment has loaded the unpaid user after the tap, so it
        // is awaited.
        awaitMain { my!!.requireView().findViewById<View>(R.id.ll_my_vip).visibility == View.VISIBLE }
        assertEquals("my page read the tab and loaded the user", View.VISIBLE, my!!.requireView().findViewById<View>(R.id.ll_my_vip).visibility)

        main.findViewById<View>(R.id.tab_rl_loan).performClick()
        ShadowLooper.idleMainLooper()
        // The home tab brings back the same MainFragment2 instance rather than a new one, and
        // hides MyFragment in turn.
        assertTrue(main.shown() === home)
        assertTrue(my.isAdded && my.isHidden)
        assertEquals(0, HotStyleState.selectedTab)

        // The center tab starts a screen rather than switching fragments.
        main.findViewById<View>(R.id.tab_rl_center).performClick()
        assertEquals(CutOutActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The shell exits by sending a package.exit broadcast, so exits counts those sent on the
        // application.
        val exits = { shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.count { it.action == "package.exit" } }
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再次点击退出" + main.getString(R.string.app_name), ShadowToast.getTextOfLatestToast())
        assertEquals(0, exits())
        // A real sleep, not a looper idle, carries this back past the 2 s window, so it only warns
        // again; the back right after it falls inside the window and sends the single exit.
        Thread.sleep(2100)
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("a back after 2 s only warns again", 0, exits())
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, exits())
    }

    @Test
    fun theFeedListsEachTypesStylesLoadsMorePagesRefreshesAndOpensItsEntries() {
        // A paid user, so the VIP entry on the home page is hidden.
        signIn(paid = true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.shown() as MainFragment2
        val root = home.requireView()
        val tabs = root.findViewById<TabLayout>(R.id.tablayout)
        // Three style types from the server become three custom tabs; their titles are read from
        // each tab's item_tv.
        awaitMain { tabs.tabCount == 3 }
        assertEquals(listOf("热门", "风景", "节日"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.item_tv).text.toString() })
        assertEquals("the VIP entry is hidden for a VIP user", View.GONE, root.findViewById<View>(R.id.iv_vip).visibility)

        val pager = root.findViewById<ViewPager2>(R.id.vp2)
        // Finds a tab's page by its VIDEO_POSITION argument. first throws until ViewPager2 has
        // created that page, which is why the waits use runCatching.
        fun page(i: Int) = home.childFragmentManager.fragments.filterIsInstance<PicContentFragment>().first { it.arguments!!.getInt("VIDEO_POSITION") == i }
        fun list(i: Int) = page(i).requireView().findViewById<RecyclerView>(R.id.rv_pic_list)
        awaitMain { runCatching { list(0).adapter!!.itemCount == 10 }.getOrDefault(false) }
        assertEquals(10, list(0).adapter!!.itemCount)
        // Page 1 of type 0 holds 10 styles, shown two per row.
        assertEquals(2, (list(0).layoutManager as GridLayoutManager).spanCount)
        // The one-time guide: a 200 ms timer, then 1.5 s on the main clock.
        awaitMain { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); root.findViewById<View>(R.id.mpv) != null }
        assertEquals("the one-time guide shows over the first style", View.VISIBLE, root.findViewById<View>(R.id.mpv).visibility)

        // Scrolling to the end loads page 2: the two last styles of the type are added and shown.
        val inserted = mutableListOf<Pair<Int, Int>>()
        // Records insert ranges to tell an append from a reload: page 2 must arrive as one insert
        // of 2 at position 10.
        list(0).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        val srl = page(0).requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage)
        // Scrolls to the last of the 10 items first, so the upward drag reaches the layout's
        // load-more end.
        list(0).scrollToPosition(9)
        ShadowLooper.idleMainLooper()
        drag(srl, up = true)
        // Waits for both the 12 items and the layout's return to None, so the load-more footer has
        // also finished.
        awaitMain { list(0).adapter!!.itemCount == 12 && srl.state == RefreshState.None }
        assertEquals(12, list(0).adapter!!.itemCount)
        assertEquals(listOf(10 to 2), inserted)
        list(0).scrollToPosition(11)
        ShadowLooper.idleMainLooper()
        // Position 11 is bound only after scrolling to it; its title is checked after the refresh.
        val last = list(0).findViewHolderForAdapterPosition(11)!!.itemView.findViewById<TextView>(R.id.tv_title).text

        // Pull to refresh reloads the shown tab's first page and the spinner ends.
        val homeSrl = root.findViewById<SmartRefreshLayout>(R.id.srlMainPage)
        list(0).scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        drag(homeSrl, up = false)
        // The refresh replaces the 12 items with page 1's 10, and the spinner of the home's own
        // layout ends.
        awaitMain { list(0).adapter!!.itemCount == 10 && homeSrl.state == RefreshState.None }
        assertEquals(10, list(0).adapter!!.itemCount)
        assertEquals(RefreshState.None, homeSrl.state)
        assertTrue(last.isNotEmpty())

        // Another tab lists its own type's styles.
        pager.currentItem = 1
        // Selecting tab 1 creates its page, which loads type 1's four styles.
        awaitMain { runCatching { list(1).adapter!!.itemCount == 4 }.getOrDefault(false) }
        assertEquals(4, list(1).adapter!!.itemCount)
        pager.currentItem = 0
        ShadowLooper.idleMainLooper()

        // Tab 0, item 0 opens HomeTintActivity with the list.
        list(0).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val tint = shadowOf(main).nextStartedActivity
        assertEquals(HomeTintActivity::class.java.name, tint.component!!.className)
        // The whole list of 10 goes along; the default of -1 makes a missing CURRENT_INDEX fail
        // rather than pass as 0.
        assertEquals(10, tint.getParcelableArrayListExtra<HotStyleBean>("HOT_STYLE_DATA")!!.size)
        assertEquals(0, tint.getIntExtra("CURRENT_INDEX", -1))

        // The grid entries open their screens with the extras those screens read.
        val grid = listOf(R.id.iv_main_grid3 to "image_clarity", R.id.iv_main_grid4 to "changeToYoung", R.id.iv_main_grid6 to "image_color",
            R.id.iv_main_grid9 to "changeFace", R.id.iv_main_grid10 to "cartoon")
        // Each entry starts SampleStyleActivity and differs only in STYLE_TYPE;
        // nextStartedActivity pops the start, so each round sees only its own tap's start.
        for ((id, type) in grid) {
            root.findViewById<View>(id).performClick()
            val next = shadowOf(main).nextStartedActivity
            assertEquals(SampleStyleActivity::class.java.name, next.component!!.className)
            assertEquals(type, next.getStringExtra("STYLE_TYPE"))
        }
        root.findViewById<View>(R.id.iv_main_grid7).performClick()
        val camera = shadowOf(main).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        assertEquals("advanced_general", camera.getStringExtra("IMAGE_TYPE"))
        root.findViewById<View>(R.id.iv_main_grid5).performClick()
        assertEquals(CutOutActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A second start shows no guide.
        later()
        // A new MainActivity in the same process, after the first one has shown the guide.
        val again = (Robolectric.buildActivity(MainActivity::class.java).setup().get().shown() as MainFragment2).requireView()
        awaitMain { again.findViewById<TabLayout>(R.id.tablayout).tabCount == 3 }
        // The 500 ms of real time outlasts the guide's 200 ms timer, and the 1.5 s idle covers its
        // main-clock delay, so a guide still due would be in the view by now.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        assertNull(again.findViewById<View>(R.id.mpv))
    }

    @Test
    fun theHomeEndsAPullBeforeItHasPagesAndLeavesEarlyWithoutItsHint() {
        signIn(paid = false)
        // Off the home tab no resume loads the style types, so the pager has no page yet.
        HotStyleState.selectedTab = 2
        // A plain AppCompatActivity hosts the fragment alone; commitNow creates its view at once,
        // so its refresh layout can be dragged.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val home = MainFragment2()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        val srl = home.requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage)
        drag(srl, up = false)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // With no page to refresh, the pull must still be ended rather than leave the spinner
        // running.
        assertEquals("the spinner ends", RefreshState.None, srl.state)

        // A view gone before the hint's 300 ms starts no hint.
        val quick = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        quick.get().supportFragmentManager.beginTransaction().add(android.R.id.content, MainFragment2()).commitNow()
        // The host is destroyed right after the fragment is added; the idle then runs what was
        // pending, and the test passes if nothing throws.
        quick.pause().stop().destroy()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun theMyPageShowsTheVipStateFromTheServerSignsAVisitorInAndOpensItsMenu() {
        // Without a token the device signs in first; a visitor is no member.
        val terminals = ApiServer.recorded("api/user/saveTerminalInfo").size
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_rl_my).performClick()
        ShadowLooper.idleMainLooper()
        val my = main.shown()!!.requireView()
        awaitMain { UserManager.getInstance().token.isNotEmpty() && ApiServer.recorded("api/user/saveTerminalInfo").size > terminals }
        assertTrue(UserManager.getInstance().token.isNotEmpty())
        // Visitor state: no expiry line, and the VIP entry offered instead.
        assertEquals(View.GONE, my.findViewById<View>(R.id.tv_my_status).visibility)
        assertEquals(View.VISIBLE, my.findViewById<View>(R.id.ll_my_vip).visibility)
        my.findViewById<View>(R.id.ll_my_vip).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A paid user signs in (the test's own call): back on the page, baseMsg gives the expiry date.
        signIn(paid = true, mobile = "13800000017")
        main.findViewById<View>(R.id.tab_rl_loan).performClick()
        // Leaving the my tab and returning to it makes the page show the newly paid user from the
        // server.
        later()
        main.findViewById<View>(R.id.tab_rl_my).performClick()
        awaitMain { my.findViewById<View>(R.id.tv_my_status).visibility == View.VISIBLE }
        // The expected text is built with the same pattern and default locale from the saved
        // user's expireTime, which Date reads as epoch milliseconds.
        val expiry = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(UserManager.getInstance().user.expireTime))
        val status = my.findViewById<TextView>(R.id.tv_my_status).text.toString()
        assertEquals("到期时间 $expiry", status)
        assertEquals(View.GONE, my.findViewById<View>(R.id.ll_my_vip).visibility)

        val menu = listOf(R.id.iv_my_back to Backcash2Activity::class.java, R.id.iv_my_we to ContactusActivity::class.java,
            R.id.iv_my_order to OrderRecordActivity::class.java, R.id.iv_my_set to SettingsActivity::class.java)
        // Each menu icon starts its own screen; popping each start keeps one click's check from
        // seeing another click's start.
        for ((id, screen) in menu) {
            my.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
