/*
 * Shows one category of video styles as a paged two-column grid and opens VideoUnlockStyleActivity
 * when an item is tapped. onLazyLoad attaches the presenter, builds the adapter and listeners,
 * then autoRefresh starts onRefresh, which asks the presenter for page 1. The presenter answers
 * through showVideoStyles or showEmpty. videoList and currentPage are shared by the adapter, those
 * callbacks and the click handler. onLazyLoad must run before any refresh or load-more, because
 * videoListAdapter is lateinit.
 */
package com.dortera.qiancamera.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.VideoStyleBean
import com.dortera.qiancamera.mvp.model.VideoStyleListBean
import com.dortera.qiancamera.ui.activitys.VideoUnlockStyleActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_video_content.*
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import manager.UserManager
import app.presenter.VideoStylePresenter
import app.view.VideoStyleView
import app.adapter.VideoListAdapter
import app.listener.ItemClickListener
import base.BaseFragment

/**
 * 视频列表
 *
 *
 */
class VideoContentFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener, VideoStyleView {

    /**
     * Kept as the category when the arguments carry no VIDEO_TYPE.
     */
    private var videoType: String = "推荐"

    private val videoListPresenter: VideoStylePresenter by lazy {
        VideoStylePresenter()
    }

    private val userManager: UserManager? by lazy {
        UserManager.getInstance()
    }

    //当前页码
    private var currentPage: Int = 1

    /**
     * The adapter holds this same list, and the click handler passes it whole to the next
     * activity. onRefresh clears it and each successful load appends to it.
     */
    private val videoList = arrayListOf<VideoStyleBean>()

    private lateinit var videoListAdapter: VideoListAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_content
    }

    override fun initData() {
        val bundle = arguments
        bundle?.let {
            // Bundle.getString with a default returns the current value when the key is absent.
            videoType = it.getString("VIDEO_TYPE", videoType)
        }
    }

    //设置刷新监听
    private fun setRefreshListeners() {
        srlMainPage.setOnRefreshListener(this)
        srlMainPage.setOnLoadMoreListener(this)
    }

    private fun initView() {
        val layoutManager = GridLayoutManager(requireContext(), 2)
        rv_video_list.layoutManager = layoutManager
        videoListAdapter = VideoListAdapter(requireContext(), videoList)
        rv_video_list.adapter = videoListAdapter
        videoListAdapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Guards against a tap arriving while a refresh has emptied the list.
                if (videoList.size > 0) {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("HOT_STYLE_DATA", videoList)
                    bundle.putInt("CURRENT_INDEX", position)
                    bundle.putInt("CURRENT_PAGE", currentPage)
                    openActivity(VideoUnlockStyleActivity::class.java, bundle)
                }
            }
        })
    }

    /**
     * Unlike onLoadMore, this sends no request without a token; the refresh just closes and the
     * list stays empty.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        videoList.clear()
        // The adapter is told about the clear at once, so it never binds rows from the emptied
        // list.
        videoListAdapter.notifyDataSetChanged()
        // Re-enables load-more after an earlier short page called finishLoadMoreWithNoMoreData.
        srlMainPage.resetNoMoreData()
        if (!TextUtils.isEmpty(userManager?.getToken())) {
            videoListPresenter.loadVideoStyles(currentPage, 10)
        } else {
            srlMainPage.finishRefresh()
        }
    }

    /**
     * The next page is requested whether or not a token is present. The page number is raised
     * first and stepped back in showEmpty.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        currentPage++
        videoListPresenter.loadVideoStyles(currentPage, 10)
    }

    override fun showVideoStyles(data: VideoStyleListBean) {
        //避免当activity已经销毁时，加载回调还是会执行，从而导致崩溃
        if (activity == null || requireActivity().isFinishing || !::videoListAdapter.isInitialized) {
            return
        }
        videoList.addAll(data.list)
        if (1 == currentPage) {
            srlMainPage.finishRefresh(true)
            videoListAdapter.notifyDataSetChanged()
        } else {
            // Fewer than 10 items call finishLoadMoreWithNoMoreData(); a full page calls finishLoadMore().
            if (data.list.size < 10) {
                srlMainPage.finishLoadMoreWithNoMoreData()
            } else {
                srlMainPage.finishLoadMore()
            }
            // New rows start at the old size. For example, 20 items plus a page of 7 gives 27, so
            // 7 rows are inserted from index 20.
            videoListAdapter.notifyItemRangeInserted(videoList.size - data.list.size, data.list.size)
        }
    }

    override fun showEmpty() {
        srlMainPage.finishRefresh(false)
        srlMainPage.finishLoadMore(false)
        // Page 1 is kept. Any later page goes back one, so the next onLoadMore repeats the failed
        // page.
        currentPage = if (1 == currentPage) 1 else currentPage - 1
    }

    /**
     * The view is attached before autoRefresh, so the first response has a view to call back.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        videoListPresenter.attachView(this)
        initView()
        setRefreshListeners()
        srlMainPage.autoRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoListPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hiding calls onPause and showing calls onResume, both before super.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            this.onPause()
        } else {
            this.onResume()
        }
        super.onHiddenChanged(hidden)
    }

    companion object {
        /**
         * Stores the type under the key that initData reads back.
         */
        fun newInstance(type: String): Fragment {
            val bundle = Bundle()
            bundle.putString("VIDEO_TYPE", type)
            val fragment = VideoContentFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
