/*
 * Shows the account page: a title, five entries that open other screens, and a status line that
 * reflects the user's VIP expiry. The presenter is attached in initData and detached in onDestroy.
 * Between those calls, onResume asks it for the user either by token or by device, and the
 * presenter answers through showUserInfo, which switches between the status text and the VIP
 * button. onHiddenChanged replays the pause and resume hooks, so showing the fragment again
 * triggers a new fetch.
 */
package com.dortera.qiancamera.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import base.BaseFragment
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.UserBean
import com.dortera.qiancamera.ui.activitys.Backcash2Activity
import com.dortera.qiancamera.ui.activitys.ContactusActivity
import com.dortera.qiancamera.ui.activitys.OrderRecordActivity
import com.dortera.qiancamera.ui.activitys.SettingsActivity
import com.dortera.qiancamera.ui.activitys.VipActivity
import com.dortera.qiancamera.utils.DateUtils
import state.HotStyleState
import contract.MyView
import click.ClickGuard
import manager.UserManager
import app.presenter.UserPresenter2

class MyFragment : BaseFragment(), MyView, View.OnClickListener {

    /**
     * Created lazily, so the presenter exists only once initData attaches this fragment as its
     * view.
     */
    private val myPresenter: UserPresenter2 by lazy { UserPresenter2() }
    private val userManager: UserManager by lazy { UserManager.getInstance() }

    override fun getLayoutId(): Int = R.layout.fragment_main_my

    /**
     * Runs after the layout exists, since every lookup here goes through requireView().
     */
    override fun initData() {
        myPresenter.attachView(this)
        requireView().findViewById<TextView>(R.id.tv_title).text = "我的"
        initClickListeners()
    }

    private fun initClickListeners() {
        requireView().findViewById<Button>(R.id.ll_my_vip).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_my_back).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_my_we).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_my_order).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.iv_my_set).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each recognised id maps to the activity class to open. A click on any other view, or a
        // null view, returns without navigating.
        val activityClass = when (v?.id) {
            R.id.ll_my_vip -> {
                // User is logged in; do not navigate to VipActivity.
                if (userManager.isLogin) return
                VipActivity::class.java
            }

            R.id.iv_my_back -> Backcash2Activity::class.java
            R.id.iv_my_we -> ContactusActivity::class.java
            R.id.iv_my_order -> OrderRecordActivity::class.java
            R.id.iv_my_set -> SettingsActivity::class.java
            else -> return
        }
        openActivity(activityClass)
    }

    override fun showUserInfo(data: UserBean) {
        updateVipStatus(data)
    }

    /**
     * An expireTime above zero counts as an active membership: the status line is shown and the
     * VIP button hidden, otherwise the reverse. For a positive expireTime with isForever set, the
     * permanent label wins and the date is never formatted.
     */
    private fun updateVipStatus(bean: UserBean) {
        if (bean.expireTime > 0) {
            requireView().findViewById<TextView>(R.id.tv_my_status).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.ll_my_vip).visibility = View.GONE
            if (bean.isForever) {
                requireView().findViewById<TextView>(R.id.tv_my_status).text = "有效期: 永久有效"
            } else {
                requireView().findViewById<TextView>(R.id.tv_my_status).text =
                    "到期时间 " + DateUtils.format(
                        bean.expireTime, DateUtils.pattern
                    )
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_my_status).visibility = View.GONE
            requireView().findViewById<Button>(R.id.ll_my_vip).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        myPresenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        // User data is fetched only while HotStyleState.selectedTab is 2.
        if (HotStyleState.selectedTab == 2) {
            val vipButton = view?.findViewById<Button>(R.id.ll_my_vip)
            // When ClickGuard.isFastClick reports true for the VIP button id, this resume fetches
            // nothing. With no view, the id passed is null.
            if (ClickGuard.isFastClick(vipButton?.id)) return

            // A non-empty token selects the token-based fetch. An empty or null token falls back
            // to the device-based lookup.
            if (!TextUtils.isEmpty(userManager?.token)) {
                myPresenter.fetchUserInfo()
            } else {
                myPresenter.fetchUserByDevice()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Forward visibility changes to the pause/resume hooks.
    override fun onHiddenChanged(hidden: Boolean) {
        // The pause or resume hook runs before super, so a fragment shown again while tab 2 is
        // selected fetches user data again.
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

}
