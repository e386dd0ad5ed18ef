/*
 * Shows the user's order history from getOrderList in a pull-to-refresh list and lets them copy an
 * order id or open renewal management. The records list is shared with OrderRecordAdapter, so each
 * load changes it in place and notifies the adapter. agreement, taken from the same response,
 * decides whether the 续费管理 button opens ManageOrderActivity or shows a toast.
 */
package com.dortera.qiancamera.ui.activitys

import app.adapter.OrderRecordAdapter
import android.os.Bundle
import android.view.View
import com.scwang.smart.refresh.layout.api.RefreshLayout
import callback.ApiCallback
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.OrderRecordBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.ClipboardUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_order_record.*
import app.listener.ItemClickListener
import manager.ApiClient

/**
 * 订单记录
 */
class OrderRecordActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {

    private var agreement: OrderRecordBean.AgreementDTO? = null
    private val records = mutableListOf<OrderRecordBean.RecordsBean>()
    private var adapter: OrderRecordAdapter? = null

    override fun getLayoutId() = R.layout.activity_order_record

    override fun initView() {
        tv_title.text = "我的订单"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener(this)
        tv_right.visibility = View.VISIBLE
        tv_right.setOnClickListener(this)
        tv_right.text = "续费管理"
        srl_drawcash.setOnRefreshListener(this)
        setupAdapter()
        loadOrderRecords()
    }

    /**
     * Runs from initView, on every onResume and on pull-to-refresh. Records are cleared before
     * refilling so repeated loads never duplicate rows.
     */
    private fun loadOrderRecords() {
        // The request is tied to the activity lifecycle; every outcome finishes the refresh
        // animation, with true only for status 200.
        ApiClient.request(lifecycle).call(app.apiService.getOrderList(), object : ApiCallback<BaseResponse<OrderRecordBean>>() {
            override fun onError(e: Throwable) {
                srl_drawcash.finishRefresh(false)
            }

            override fun onSuccess(t: BaseResponse<OrderRecordBean>) {
                if (t.status == 200) {
                    srl_drawcash.finishRefresh(true)
                    // Replaced on each successful load, including by null.
                    agreement = t.data.agreement
                    records.clear()
                    records.addAll(t.data.records)
                    adapter?.notifyDataSetChanged()
                } else {
                    srl_drawcash.finishRefresh(false)
                }
            }
        })
    }

    private fun setupAdapter() {
        adapter = OrderRecordAdapter(this, records)
        recy_drawcash.adapter = adapter
        adapter!!.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The size check guards against taps while the list is empty; the tapped row's
                // orderid goes to the clipboard.
                if (records.size > 0) {
                    showToast("订单号已复制到剪切板!")
                    ClipboardUtils.copyText(records[position].orderid)
                }
            }
        })
    }

    override fun isToolbarEnabled() = false

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tv_right -> {
                if (agreement == null) {
                    showToast("暂未开通自动续费")
                } else {
                    val bundle = Bundle()
                    // Passed as a Serializable under "agreement" for ManageOrderActivity to read.
                    bundle.putSerializable("agreement", agreement)
                    openActivity(ManageOrderActivity::class.java, bundle)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads whenever the activity returns to the foreground, for example after
        // ManageOrderActivity closes.
        loadOrderRecords()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadOrderRecords()
    }

}
