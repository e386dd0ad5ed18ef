package com.dortera.qiancamera.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.HotStyleBean
import com.dortera.qiancamera.mvp.model.HotStyleListBean
import com.dortera.qiancamera.ui.activitys.UnlockStyleActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_main_pic.*
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import state.HotStyleState
import manager.UserManager
import app.presenter.HotStylePresenter2
import app.view.HotStyleView
import app.adapter.HotStyleAdapter2
import app.listener.ItemClickListener
import base.BaseFragment

/**
 * 照片换背景
 *
 *
 */
class PicFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener, HotStyleView {

    /**
     * Attached in onLazyLoad and detached in onDestroy, so presenter callbacks can only reach this
     * view between those two points.
     */
    private val homePresenter: HotStylePresenter2 by lazy {
        HotStylePresenter2()
    }

    private val userManager: UserManager? by lazy {
        UserManager.getInstance()
    }

    //当前页码
    private var currentPage: Int = 1

    /**
     * The same list is handed to the adapter and passed in full to UnlockStyleActivity. It is
     * cleared by onRefresh and appended to on every successful load.
     */
    private val hotStyleList = arrayListOf<HotStyleBean>()

    private lateinit var hotStyleAdapter: HotStyleAdapter2

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_pic
    }

    override fun initData() {}

    //设置刷新监听
    private fun setRefreshListeners() {
        srlMainPage.setOnRefreshListener(this)
        srlMainPage.setOnLoadMoreListener(this)
    }

    private fun initView() {
        iv_left_icon.visibility = View.GONE
        v_line.visibility = View.GONE
        tv_title.setTextColor(Color.WHITE)
        tv_title.text = "照片换背景"
        val layoutManager = GridLayoutManager(context, 2)
        rvMainPage.layoutManager = layoutManager
        hotStyleAdapter = HotStyleAdapter2(requireContext(), hotStyleList)
        rvMainPage.adapter = hotStyleAdapter
        hotStyleAdapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // An empty list opens nothing. Otherwise the whole list, the tapped position and
                // the current page number are sent together.
                if (hotStyleList.size > 0) {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("HOT_STYLE_DATA", hotStyleList)
                    bundle.putInt("CURRENT_INDEX", position)
                    bundle.putInt("CURRENT_PAGE", currentPage)
                    openActivity(UnlockStyleActivity::class.java, bundle)
                }
            }
        })
    }

    /**
     * Paging restarts at page 1 and the list is emptied before the request, so the new results
     * replace the old ones. The first page loads with or without a token.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        hotStyleList.clear()
        hotStyleAdapter.notifyDataSetChanged()
        srlMainPage.resetNoMoreData()
        if (!TextUtils.isEmpty(userManager?.getToken())) {
            homePresenter.loadHotStyles(currentPage, 10)
        } else {
            homePresenter.loadHotStyles(currentPage, 10)
        }
    }

    /**
     * The page number is raised before the request; showEmpty lowers it again. Like onRefresh,
     * this always calls loadHotStyles, with or without a token.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        currentPage++
        homePresenter.loadHotStyles(currentPage, 10)
    }

    /**
     * A selected tab other than 3, or a missing or finishing activity, drops the data.
     * finishRefresh(true) is still called through a null-safe access.
     */
    override fun showHotStyles(data: HotStyleListBean) {
        //避免当activity已经销毁时，加载回调还是会执行，从而导致崩溃
        if (HotStyleState.selectedTab != 3 || activity == null || requireActivity().isFinishing) {
            srlMainPage?.finishRefresh(true)
            return
        }
        // The adapter is only created in initView. Data arriving before onLazyLoad is dropped.
        if (::hotStyleAdapter.isInitialized) {
            hotStyleList.addAll(data.list)
            if (1 == currentPage) {
                srlMainPage.finishRefresh(true)
                hotStyleAdapter.notifyDataSetChanged()
            } else {
                // A page shorter than the page size of 10 ends paging. For example, 7 items on
                // page 3 call finishLoadMoreWithNoMoreData(), and 10 items call finishLoadMore().
                if (data.list.size < 10) {
                    srlMainPage.finishLoadMoreWithNoMoreData()
                } else {
                    srlMainPage.finishLoadMore()
                }
                hotStyleAdapter.notifyItemRangeInserted(hotStyleList.size - data.list.size, data.list.size)
            }
        }
    }

    override fun showEmpty() {
        srlMainPage.finishRefresh(false)
        srlMainPage.finishLoadMore(false)
        // Page 1 stays at 1. A later page steps back, so after a failed page 3 the next onLoadMore
        // asks for page 3 again.
        currentPage = if (1 == currentPage) 1 else currentPage - 1
    }

    /**
     * The presenter and adapter are ready before the listeners are set and autoRefresh() is called.
     */
    override fun onLazyLoad() {
        homePresenter.attachView(this)
        initView()
        setRefreshListeners()
        srlMainPage.autoRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        homePresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
