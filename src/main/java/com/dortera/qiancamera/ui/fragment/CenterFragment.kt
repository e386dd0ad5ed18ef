/*
 * Builds a titled tab screen: a ViewPager2 backed by VideoTabAdapter over a shared list of titles,
 * paired with a TabLayout whose tabs use custom views. initData attaches the presenter and
 * requests the video list before the tabs are built. When onVideoListLoaded arrives, the title
 * list is refilled in place and the adapter is notified, and the attached TabLayoutMediator then
 * rebuilds the tabs from the same list. A selected tab shows white text and a visible indicator,
 * an unselected one grey text and a hidden indicator. The presenter is detached in onDestroy.
 */
package com.dortera.qiancamera.ui.fragment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.VideoBaseBean
import com.dortera.qiancamera.mvp.model.VideoStyleListBean
import presenter.VideoListPresenter
import contract.VideoListView
import adapter.VideoTabAdapter
import base.BaseFragment

class CenterFragment : BaseFragment(), VideoListView {

    private val videoListPresenter by lazy { VideoListPresenter() }
    private var adapter: VideoTabAdapter? = null
    /**
     * This same list instance is given to VideoTabAdapter and read by bindTabTitle, which is why
     * onVideoListLoaded clears and refills it instead of replacing it.
     */
    private val titles = mutableListOf<String>()

    override fun getLayoutId() = R.layout.fragment_main_center

    override fun initData() {
        super.initData()
        videoListPresenter.attachView(this)
        videoListPresenter.loadVideoList()
        initTabs()
        initExtras()
    }

    private fun initExtras() {
    }

    override fun showLoading() {}

    private fun initTabs() {
        requireView().findViewById<ImageView>(R.id.iv_left_icon).visibility = View.GONE
        requireView().findViewById<View>(R.id.v_line).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
        requireView().findViewById<TextView>(R.id.tv_title).text = "视频换装"

        adapter = VideoTabAdapter(titles, this)
        requireView().findViewById<ViewPager2>(R.id.vp2).adapter = adapter
        // The mediator calls bindTabTitle for each page position i, so titles must hold at least
        // as many entries as the adapter reports pages.
        TabLayoutMediator(requireView().findViewById(R.id.tablayout), requireView().findViewById(R.id.vp2)) { tab, i -> bindTabTitle(tab, i) }.attach()

        requireView().findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, true)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, false)
            }
        })

        // Keeps up to 100 pages on each side of the current one alive, so switching tabs in a list
        // of that size does not recreate pages.
        requireView().findViewById<ViewPager2>(R.id.vp2).offscreenPageLimit = 100
    }

    private fun bindTabTitle(tab: TabLayout.Tab, i: Int) {
        tab.setCustomView(createTabView(titles[i]))
    }

    private fun createTabView(title: String): View {
        // Inflated without a parent, so the item layout's root layout params are not applied;
        // TabLayout sizes the custom view itself.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_video_tab, null)
        view.findViewById<TextView>(R.id.item_tv).text = title
        return view
    }

    override fun initEvents() {}

    override fun onDestroy() {
        super.onDestroy()
        videoListPresenter.detachView()
    }

    override fun onVideoListLoaded(data: VideoBaseBean) {
        titles.clear()
        titles.addAll(data.list)
        // The safe call skips notification if the result arrives before initTabs has created the
        // adapter; titles is already filled in that case when the adapter is built.
        adapter?.notifyDataSetChanged()
    }

    override fun onStyleListLoaded(data: VideoStyleListBean) {}

    /**
     * A null tab, or a tab without a custom view, is left unstyled.
     */
    private fun updateTabStyle(tab: TabLayout.Tab?, selected: Boolean) {
        if (!selected) {
            if (tab == null)
                return
            val view = tab.customView ?: return
            view.findViewById<TextView>(R.id.item_tv).setTextColor(resources.getColor(R.color.color_8D8F90))
            view.findViewById<View>(R.id.item_indicator).visibility = View.INVISIBLE
        } else {
            if (tab == null)
                return
            val view = tab.customView ?: return
            view.findViewById<TextView>(R.id.item_tv).setTextColor(Color.WHITE)
            view.findViewById<View>(R.id.item_indicator).visibility = View.VISIBLE
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Hiding or showing the fragment calls its own onPause or onResume directly, so that code
        // also runs on visibility changes and not only on lifecycle changes.
        if (hidden) onPause() else onResume()
        super.onHiddenChanged(hidden)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
