/*
 * Hosts a bottom tab bar: the home and my tabs swap fragments inside content_layout, while the
 * centre tab opens CutOutActivity. initView binds the views, sets HotStyleState.selectedTab to 0
 * and adds the home fragment as currentFragment, which switchFragment needs before any later
 * switch because it hides the current fragment with !!. Each tab handler records the tab, creates
 * its fragment on first use, switches through one transaction and flips the selected state of the
 * two tab icons and labels. Key handling needs two back presses within two seconds to exit, routes
 * the volume keys to the music stream and consumes every other key.
 */
package com.dortera.qiancamera.ui.activitys

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.fragment.MainFragment2
import com.dortera.qiancamera.ui.fragment.MyFragment
import app.presenter.BasePresenter
import view.BaseView
import state.HotStyleState

class MainActivity : BaseActivity(), View.OnClickListener {
    private var contentLayout: FrameLayout? = null
    private var homeIcon: ImageView? = null
    private var homeText: TextView? = null
    private var myIcon: ImageView? = null
    private var myText: TextView? = null
    private var centerLayout: LinearLayout? = null
    private var homeFragment: Fragment? = null
    private var myFragment: Fragment? = null
    private var currentFragment: Fragment? = null
    /**
     * Starts at 0, so the first back press always shows the toast instead of exiting.
     */
    private var lastBackPressTime: Long = 0
    private var audioManager: AudioManager? = null
    private val mainPresenter by lazy { BasePresenter<BaseView>() }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        mainPresenter.attachView(this)
        audioManager  = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        contentLayout = findViewById(R.id.content_layout)
        homeIcon      = findViewById(R.id.tab_iv_loan)
        homeText      = findViewById(R.id.tab_tv_loan)
        myIcon        = findViewById(R.id.tab_iv_my)
        myText        = findViewById(R.id.tab_tv_my)
        centerLayout  = findViewById(R.id.tab_rl_center)

        findViewById<View>(R.id.tab_rl_loan).setOnClickListener(this)
        findViewById<View>(R.id.tab_rl_center).setOnClickListener(this)
        findViewById<View>(R.id.tab_rl_my).setOnClickListener(this)

        // selectedTab is 0 for the home tab and 2 for the my tab. The center tab opens another
        // activity and leaves it unchanged.
        HotStyleState.selectedTab = 0
        if (homeFragment == null) {
            homeFragment = MainFragment2()
        }
        // Adding only when not yet added avoids attaching the same fragment twice to
        // content_layout.
        if (!homeFragment!!.isAdded) {
            supportFragmentManager.beginTransaction()
                .add(R.id.content_layout, homeFragment!!)
                .commit()
            currentFragment = homeFragment
        }
        if (homeIcon != null) {
            homeIcon!!.isSelected = true
            homeText!!.isSelected = true
        }
    }

    override fun isToolbarEnabled(): Boolean = false

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tab_rl_loan -> showHomeTab()
            R.id.tab_rl_center -> showCenterTab()
            R.id.tab_rl_my -> showMyTab()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        currentFragment = null
        audioManager = null
    }

    private fun showHomeTab() {
        HotStyleState.selectedTab = 0
        if (homeFragment == null) homeFragment = MainFragment2()
        switchFragment(supportFragmentManager.beginTransaction(), homeFragment!!)
        homeIcon!!.isSelected = true
        homeText!!.isSelected = true
        myIcon!!.isSelected = false
        myText!!.isSelected = false
    }
 
    private fun showCenterTab() {
        openActivity(CutOutActivity::class.java)
    }

    /** The home grid's camera entry: the centre tab. */
    fun switchToCameraTab() = showCenterTab()


    fun showMyTab() {
        HotStyleState.selectedTab = 2
        if (myFragment == null) myFragment = MyFragment()
        switchFragment(supportFragmentManager.beginTransaction(), myFragment!!)
        homeIcon!!.isSelected = false
        homeText!!.isSelected = false
        myIcon!!.isSelected = true
        myText!!.isSelected = true
    }
    /**
     * Returns early without committing when the target already shows, so tapping the active tab
     * does nothing. Otherwise the current fragment is hidden rather than removed, keeping its
     * state: a first tap on my hides home and adds MyFragment; a later tap on home hides
     * MyFragment and shows the already added home fragment.
     */
    private fun switchFragment(transaction: FragmentTransaction, target: Fragment) {
        if (currentFragment === target) return
        if (!target.isAdded) {
            transaction.hide(currentFragment!!)
                .add(R.id.content_layout, target)
        } else {
            transaction.hide(currentFragment!!).show(target)
        }
        transaction.commit()
        currentFragment = target
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val currentTime = System.currentTimeMillis()
                // Example: a press at 10000 ms stores the time; one at 11500 ms is 1500 ms later
                // and exits, while one at 12500 ms only shows the toast again and restarts the
                // window.
                if (currentTime - lastBackPressTime < 2000) getApp().exitApp()
                else {
                    // The toast asks the user to tap again to exit, followed by the app name.
                    showToast("再次点击退出" + getString(R.string.app_name))
                    lastBackPressTime = currentTime
                }
                return true
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // The safe call skips volume changes once onDestroy has cleared audioManager.
                audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                return true
            }
            else -> return true
        }
    }

    /**
     * Leaving out the super call means nothing is written into outState here.
     */
    override fun onSaveInstanceState(outState: Bundle) {}
}
