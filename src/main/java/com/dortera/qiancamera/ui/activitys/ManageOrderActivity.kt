/*
 * Shows the auto-renewal management screen: the user's phone and id from UserManager, the details
 * of the agreement passed in as an extra, and a cancel button. Cancelling goes through a
 * confirmation dialog whose listener dismisses it and calls cancelAutoRenew, which sends the
 * unsignVip request through ApiClient with this activity's lifecycle. Only a response with status
 * 200 shows a success toast and closes the screen; errors and other statuses leave it open without
 * feedback.
 */
package com.dortera.qiancamera.ui.activitys

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import callback.ApiCallback
import com.google.gson.JsonObject
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.OrderRecordBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.CancelOrderDialog
import com.dortera.qiancamera.ui.widgets.DialogListener
import com.dortera.qiancamera.utils.ToastUtils
import manager.ApiClient
import manager.UserManager

class ManageOrderActivity : BaseActivity(), View.OnClickListener {
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Null when the extra is absent; initView then leaves the date, balance, channel and top text
     * views as the layout defines them.
     */
    private var agreement: OrderRecordBean.AgreementDTO? = null
    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        if (bundle != null) agreement = bundle.getSerializable("agreement") as OrderRecordBean.AgreementDTO?
    }

    override fun getLayoutId(): Int = R.layout.activity_manage_order

    override fun initView() {
        val toolbarTitle: TextView? = findViewCached(R.id.tv_title)
        val backIcon: ImageView? = findViewCached(R.id.iv_left_icon)
        // The title reads "manage auto-renewal".
        toolbarTitle?.text = "管理自动续费"
        backIcon?.visibility = View.VISIBLE
        backIcon?.setImageResource(R.mipmap.ic_arrow_back)
        backIcon?.setOnClickListener(this)
        val cancel: TextView? = findViewCached(R.id.tv_cancel)
        cancel?.setOnClickListener(this)
        val myAccount: TextView? = findViewCached(R.id.tv_my_account)
        // A null or empty phone shows that the number is not authorised instead of a blank value.
        if (TextUtils.isEmpty(UserManager.getInstance().getPhone())) {
            myAccount?.text = "手机号：未授权"
        } else {
            myAccount?.text = "手机号：" + UserManager.getInstance().getPhone()
        }

        val myHint: TextView? = findViewCached(R.id.tv_my_hint)
        myHint?.text = "ID："+UserManager.getInstance().getUserId()
        agreement?.let {
            val tvDay: TextView? = findViewCached(R.id.tv_date)
            val tvCoin: TextView? = findViewCached(R.id.tv_coin)
            val tvChannel: TextView? = findViewCached(R.id.tv_channel)
            val tvTopText: TextView? = findViewCached(R.id.tv_1)
            tvDay?.text = it.nextDay
            tvCoin?.text = it.balance
            tvChannel?.text = it.payChannel
            tvTopText?.text =  it.topText
        }
    }

    override fun isToolbarEnabled(): Boolean = false

    private fun showCancelDialog() {
        // The listener calls the base onClick first, then dismisses the dialog before
        // cancelAutoRenew so it is gone when the request starts.
        val cancelOrderDialog = CancelOrderDialog(this, object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                super.onClick(dialog, view)
                dialog?.dismiss()
                cancelAutoRenew()
            }
        })
        cancelOrderDialog.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tv_cancel -> showCancelDialog()
        }
    }

    private fun cancelAutoRenew() {
        ApiClient.request(lifecycle).call(getApp().getApiService().unsignVip(), object : ApiCallback<BaseResponse<JsonObject>>() {
            override fun onError(e: Throwable) {}
            override fun onSuccess(t: BaseResponse<JsonObject>) {
                if (t.status == 200) {
                    ToastUtils.show(MintsApplication.getContext(), "成功取消自动续费")
                    finish()
                }
            }
        })
    }
    /**
     * Same id cache as in LoadingActivity: found views are kept, misses are looked up again, and
     * the cast to T is unchecked.
     */
    fun <T : View?> findViewCached(@IdRes id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view as T?
    }
}
