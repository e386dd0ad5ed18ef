/*
 * Shows a three-page onboarding pager whose start button moves forward one page per tap, reports a
 * step event for each page and, after the last page, leaves for another screen. The step counter
 * is shared: the button raises it and the pager's selection callback resets it, so the two stay in
 * line whichever one moves the page. On start, the user presenter is attached and asked to load
 * the user by device. onDestroy detaches the presenter and clears the page listener.
 */
package com.dortera.qiancamera.ui.activitys

import app.adapter.LayoutPagerAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.manager.AdReportManager
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.adapter.NoScrollViewPager
import manager.AdReportHelper
import manager.UserManager
import app.presenter.UserPresenter
import view.UserView

/**
 * 引导页界面
 */
class GuideActivity : BaseActivity(), UserView {
    /**
     * Holds views already found by id; only non-null lookups are stored here.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    // 跳转步骤
    private var step = 0
    /**
     * Created on first use in initView, where attachView runs before loadUserByDevice; onDestroy
     * pairs it with detachView.
     */
    private val guidePresenter by lazy { UserPresenter() }

    // 引导页布局文件集合
    private val guideLayouts = intArrayOf(
        R.layout.item_guide1,
        R.layout.item_guide2,
        R.layout.item_guide3
    )


    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun initView() {
        guidePresenter.attachView(this)
        guidePresenter.loadUserByDevice()
        setupViews()
    }

    private fun setupViews() {
        (getCachedView(R.id.pageIndicatorView) as PageIndicatorView).count = guideLayouts.size
        // 设置适配器
        val adapter = LayoutPagerAdapter(this, guideLayouts)
        (getCachedView(R.id.vp_guide_viewpager) as NoScrollViewPager).adapter = adapter
        (getCachedView(R.id.vp_guide_viewpager) as NoScrollViewPager).setOnPageChangeListener(pageChangeListener)

        // 设置开始按钮点击
        getCachedView(R.id.btn_guide_start)!!.setOnClickListener { onNextClick(it) }
    }
    /**
     * 开始按钮点击，进入下一页
     */
    private fun onNextClick(view: View) {
        // Trace with three layouts: the first tap makes step 1 and reports STEP2, the second makes
        // 2 and reports STEP3, and the third makes 3, which equals guideLayouts.size, so it
        // reports STEP4 and leaves.
        step += 1
        (getCachedView(R.id.vp_guide_viewpager) as NoScrollViewPager).setCurrentItem(step)
        if (step == 1) {
            AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP2.name)
        }
        if (step == 2) {
            AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP3.name)
        }
        if (step == guideLayouts.size) {
            AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP4.name)
            // A null or empty token sends the user to MainActivity. Any other token opens
            // VipActivity with IS_GUIDE true and GUIDE_TYPE 0.
            if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
                switchToActivity(MainActivity::class.java)
            } else {
                val bundle = Bundle()
                bundle.putBoolean("IS_GUIDE", true)
                bundle.putInt("GUIDE_TYPE",0)
                switchToActivity(VipActivity::class.java, bundle)
            }
            // Uses a fade for the switch to the screen just started.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        guidePresenter.detachView()
        (getCachedView(R.id.vp_guide_viewpager) as NoScrollViewPager).setOnPageChangeListener(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so back does nothing here. Every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private val pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                (getCachedView(R.id.pageIndicatorView) as PageIndicatorView).selection = position
                // Keeps step equal to the page shown, so the next tap continues from that page.
                setStep(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }


    fun setStep(position: Int) {
        step = position
    }


    fun getCachedView(key: Int): View? {
        var cachedView = viewCache.get(key)
        if (cachedView == null) {
            val view = findViewById<View>(key)
            if (view != null) {
                cachedView = view
                viewCache.put(key, cachedView)
            }
        }
        return cachedView
    }
}
