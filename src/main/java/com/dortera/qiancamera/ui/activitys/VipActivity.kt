/*
 * Presents VIP membership plans and drives their purchase through Alipay or WeChat Pay.
 * PayPresenter delivers plans to showVipInfo, which stores vipList, shows the first plan's payment
 * options and texts, and builds the plan grid. After that, grid taps, payment-row taps and the pay
 * button read vipAdapter.selectedPosition and payChannel to choose what payOrder receives. An
 * unchecked agreement box or an auto-renew plan first routes through confirmation dialogs. The
 * presenter answers through startPay, which hands the order to the matching EasyPay task, and
 * through showPayStatus, which moves on after success.
 */
package com.dortera.qiancamera.ui.activitys

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.dortera.qiancamera.R
import com.dortera.qiancamera.manager.AdReportManager.EventType
import com.dortera.qiancamera.mvp.model.VipBean
import com.dortera.qiancamera.mvp.model.WxPayParamBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.BackPayDialog
import com.dortera.qiancamera.ui.widgets.CustomDialogAgreement
import com.dortera.qiancamera.ui.widgets.DialogListener
import com.dortera.qiancamera.ui.widgets.PayAgreementDialog
import com.dortera.qiancamera.ui.widgets.RuleAgreementDialog
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import io.supercharge.shimmerlayout.ShimmerLayout
import app.adapter.VipAdapter
import app.presenter.PayPresenter
import click.ClickGuard
import config.UrlConfig
import manager.AdReportHelper
import manager.UserManager
import app.view.PayView

/**
 * Acts as PayPresenter's view and as the click, plan-click and checkbox listener for its own
 * widgets, so all user input arrives through the overrides below.
 */
class VipActivity : BaseActivity(), PayView, View.OnClickListener, VipAdapter.VipItemClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Image addresses for the top banner. The setter is private, and initViews hands this list to
     * the banner adapter once.
     */
    var bannerUrls: List<String> =
        listOf(
            "http://cdn.example/img/bg_vip_top10.png",
            "http://cdn.example/img/bg_vip_top11.png",
            "http://cdn.example/img/bg_vip_top12.png"

        )
        private set
    /**
     * Created only in initVipRecycler, and only when a non-empty plan list has arrived. Most
     * readers reach it behind vipList checks; showBackPayDialog wraps its access in try/catch
     * instead.
     */
    private lateinit var vipAdapter: VipAdapter

    /**
     * Handle of the endlessly repeating pulse, kept so onDestroy can stop it.
     */
    private var pulseAnimation: YoYo.YoYoString? = null

    /**
     * Built on first use in initView, which attaches this activity to it; onDestroy detaches it.
     */
    private val vipPresenter by lazy {
        PayPresenter()
    }

    /**
     * Mirrors the agreement checkbox through onCheckedChanged and starts out true. When it is
     * false, the pay button opens showCycAgreementDialog instead of ordering.
     */
    private var agreementChecked = true

    /**
     * From the IS_GUIDE extra. When true, leaving through back or the retention dialog's cancel
     * opens MainActivity instead of only finishing.
     */
    private var isGuide = false

    /**
     * From the GUIDE_TYPE extra, -1 when absent. Values 0 and 1 choose which AdReportHelper events
     * initView, the pay button and startPay report. Any other value reports nothing.
     */
    private var guideType = -1;

    /**
     * Wires click listeners for back, pay, the agreement text and both payment rows, plus the
     * checkbox listener and the banner.
     */
    private fun initViews() {
        // The safe call tolerates a missing shimmer_text. Shimmer and pulse start 200 ms later
        // through the view's message queue.
        findViewById<ShimmerLayout>(R.id.shimmer_text)?.let { shimmerLayout ->
            shimmerLayout.postDelayed({
                startPulseAnimation()
            }, 200)
        }
        findViewById<ImageView>(R.id.iv_vip_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tvVipPay).setOnClickListener(this)
        findViewById<TextView>(R.id.tvVipAgreement).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_vip_alipay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_vip_wx).setOnClickListener(this)
        findViewById<CheckBox>(R.id.cbVipAgreement).setOnCheckedChangeListener(this)
        // Registering this activity as lifecycle observer lets the banner follow the activity's
        // lifecycle.
        val banner = findViewById<Banner<String, BannerImageAdapter<String>>>(R.id.banner_vip)
        banner.addBannerLifecycleObserver(this)
        banner.setAdapter(object : BannerImageAdapter<String>(bannerUrls) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: String,
                position: Int,
                size: Int
            ) {
                // Each page loads its URL with Glide bound to this activity.
                Glide.with(this@VipActivity).load(data).into(holder.imageView)
            }
        })
        // Swiping is disabled, and pages advance on their own every 2000 ms.
        banner.setUserInputEnabled(false)
        banner.setLoopTime(2000)
    }

    /**
     * Runs two effects on the same shimmer_text view: the shimmer sweep and a 700 ms pulse
     * repeated without end.
     */
    private fun startPulseAnimation() {
        findViewById<ShimmerLayout>(R.id.shimmer_text)?.startShimmerAnimation()
        pulseAnimation = YoYo.with(Techniques.Pulse)
            .duration(700)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<ShimmerLayout>(R.id.shimmer_text))
    }

    /**
     * Plans from the last non-empty showVipInfo, null until then. Positions from
     * vipAdapter.selectedPosition and onVipItemClick index into this list.
     */
    private var vipList: List<VipBean.ListBean>? = null
    /**
     * The dialogs live in fields so their own listeners can dismiss them. Each show call replaces
     * the previous instance.
     */
    private var backPayDialog: BackPayDialog? = null
    private var payAgreementDialog: PayAgreementDialog? = null
    private var ruleAgreementDialog: RuleAgreementDialog? = null
    /**
     * Builds a three-column grid of plans and registers this activity for plan clicks. A null or
     * empty vipList leaves the grid untouched and vipAdapter unset.
     */
    private fun initVipRecycler() {
        vipList?.let {
            if (it.size > 0) {
                val manager: RecyclerView.LayoutManager = GridLayoutManager(this, 3)
                findViewById<RecyclerView>(R.id.rvVip).layoutManager = manager
                vipAdapter = VipAdapter(it)
                findViewById<RecyclerView>(R.id.rvVip).adapter = vipAdapter
                vipAdapter.setItemClick(this)
            }
        }
    }

    /**
     * Last step of the agreement chain for auto-renew plans. It captures the selected plan when
     * opened and fills the dialog with that plan's remarks, trial day, price and title. On
     * tv_agreement_next it orders that plan.
     */
    private fun showRuleAgreementDialog() {
        vipList?.let {
            if (it.size > 0) {
                val bean = it[vipAdapter.selectedPosition]
                ruleAgreementDialog =
                    RuleAgreementDialog(getContext(), object : DialogListener() {
                        override fun onClick(v: View) {
                            // Dismissing is skipped once the activity is finishing. Any button
                            // closes the dialog, and only tv_agreement_next goes on to order.
                            if (!isFinishing) {
                                ruleAgreementDialog?.let {
                                    if (it.isShowing) {
                                        it.dismiss()
                                    }
                                }
                            }
                            if (v.id == R.id.tv_agreement_next) {
                                // payChannel WEIXIN_PAY maps to the payOrder channel WEIXIN, and
                                // ALIPAY stays ALIPAY. Every order also carries the current
                                // isAlipayInstalled result. The other order paths below use the
                                // same mapping.
                                if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                                    vipPresenter.payOrder(
                                        "WEIXIN",
                                        bean.pid,
                                        isAlipayInstalled()
                                    )
                                } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                                    vipPresenter.payOrder(
                                        "ALIPAY",
                                        bean.pid,
                                        isAlipayInstalled()
                                    )
                                }
                            }
                        }
                    })
                ruleAgreementDialog?.setText(
                    bean.remarks,
                    bean.trialFirstDay,
                    bean.price,
                    bean.title
                )
                ruleAgreementDialog?.show()
                // Returning here keeps the toast below for the case of no plans.
                return
            }
        }
        showToast("产品未配置")
    }

    /**
     * First agreement step for plans with isShowCycTips. Any button closes it, and
     * tv_agreement_next opens showRuleAgreementDialog, which places the order.
     */
    private fun showPayAgreementDialog(){
        payAgreementDialog = PayAgreementDialog(getContext(), object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing) {
                    payAgreementDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                }
                if (v.id == R.id.tv_agreement_next) {
                    showRuleAgreementDialog()
                }
            }
        })
        payAgreementDialog?.show()
    }

    /**
     * Retention offer for users who are not VIP, shown on back. It first resets the selection to
     * plan 0, so the dialog's price and its pay button both refer to the first plan.
     */
    private fun showBackPayDialog() {
        //挽留弹窗默认选中第一个套餐
        try{
            // Throws when vipAdapter was never created because no plans loaded. The catch lets the
            // dialog open anyway.
            vipAdapter.selectedPosition = 0
            vipAdapter.notifyDataSetChanged()
        }catch (e:Exception){
            e.printStackTrace()
        }


        backPayDialog = BackPayDialog(getContext(), object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing) {
                    backPayDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                }
                //点击了支付
                when (v.id) {
                    // Orders the selected plan (0 after the reset above) through payChannel.
                    // Without plans it shows the not-configured toast.
                    R.id.tv_dialog_backpay -> {
                        vipList?.let {
                            if (it.size > 0) {
                                val bean = it[vipAdapter.selectedPosition]
                                if (TextUtils.equals(
                                        payChannel,
                                        "WEIXIN_PAY"
                                    )
                                ) {
                                    vipPresenter.payOrder(
                                        "WEIXIN",
                                        bean.pid,
                                        isAlipayInstalled()
                                    )
                                } else if (TextUtils.equals(
                                        payChannel,
                                        "ALIPAY"
                                    )
                                ) {
                                    vipPresenter.payOrder(
                                        "ALIPAY",
                                        bean.pid,
                                        isAlipayInstalled()
                                    )
                                }
                                return
                            }
                        }
                        showToast("产品未配置")
                    }
                    // Cancel leaves the screen: to MainActivity in the guide flow, otherwise by
                    // finishing.
                    R.id.iv_dialog_backpay_cancel -> {
                        if (isGuide) {
                            switchToActivity(MainActivity::class.java)
                        } else {
                            finish()
                        }

                    }
                }
            }
        })
        // Price text comes from the first plan, matching the reset selection.
        vipList?.let {
            if (it.size > 0) {
                val bean = it[0]
                backPayDialog?.setContent(bean.price)
            }
        }
        // Without plans setContent is skipped, but the dialog still shows.
        backPayDialog!!.show()
    }

    /**
     * Either ALIPAY or WEIXIN_PAY, defaulting to ALIPAY. The payment rows change it, and so does
     * updatePayOptions when a plan supports only one channel. Every pay branch compares against
     * exactly these two strings.
     */
    private var payChannel = "ALIPAY"

    /**
     * Attaches this activity to the presenter, then asks it to load plans with the Alipay
     * availability flag. It then wires the views and reports the entry event for guide types 0 and
     * 1.
     */
    override fun initView() {
        vipPresenter.attachView(this)
        vipPresenter.loadVipInfo(isAlipayInstalled())
        initViews()
        when(guideType){

            0 ->{
                AdReportHelper.reportEvent(EventType.EVENT_TYPE_SCENCE_STEP5.name)
            }
            1->{
                AdReportHelper.reportEvent(EventType.EVENT_TYPE_SCENCE_STEP18.name)
            }
        }
    }

    /**
     * Ignored while finishing, and when the list is null or empty, so earlier plans stay in place.
     * Otherwise it stores the list, shows the first plan's options and texts, sets the checkbox
     * from isNeedClick, and rebuilds the grid. Setting isChecked notifies onCheckedChanged when
     * the state changes, which keeps agreementChecked in step.
     */
    override fun showVipInfo(data: VipBean) {
        if (isFinishing) return
        if (data.list != null && data.list.size > 0) {
            vipList = data.list
            vipList?.let {
                if (it.size > 0) {
                    updatePayOptions(it[0])
                    if(data.isNeedClick)
                     findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = true
                    else
                        findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = false
                }
            }
            initVipRecycler()
        }
    }

    /**
     * Shows only the payment rows the plan supports. When exactly one is supported, it forces
     * payChannel to that channel and marks its icon. With both supported, the previous payChannel
     * and icons stay. With neither flag set, the rows are left as they were.
     */
    private fun updatePayOptions(it: VipBean.ListBean) {
        if (it.isAlipay && it.isWeixin) {
            findViewById<LinearLayout>(R.id.ll_vip_alipay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_vip_wx).visibility = View.VISIBLE
        } else if (it.isAlipay && !it.isWeixin) {
            findViewById<LinearLayout>(R.id.ll_vip_alipay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_vip_wx).visibility = View.GONE
            payChannel = "ALIPAY"
            findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_enable_blue)
            findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_none)
        } else if (!it.isAlipay && it.isWeixin) {
            findViewById<LinearLayout>(R.id.ll_vip_alipay).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_vip_wx).visibility = View.VISIBLE
            payChannel = "WEIXIN_PAY"
            findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_enable)
            findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_none)
        }

        // INVISIBLE rather than GONE keeps the hint's space in the layout when remarks is empty.
        if (!TextUtils.isEmpty(it.remarks)) {
            findViewById<TextView>(R.id.tv_vip_hint).text = it.remarks
            findViewById<TextView>(R.id.tv_vip_hint).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_vip_hint).visibility = View.INVISIBLE
        }
        // A non-empty buttonText also switches the footer to the auto-renew agreement wording.
        // Otherwise the button gets the default subscribe text and the member payment agreement
        // wording.
        if (!TextUtils.isEmpty(it.buttonText)) {
            findViewById<TextView>(R.id.tvVipPay).text = it.buttonText
            findViewById<TextView>(R.id.tvVipAgreement).text =
                "点击购买即表示您同意《自动续费协议》"

        } else {
            findViewById<TextView>(R.id.tvVipPay).text = "立即订阅"
            findViewById<TextView>(R.id.tvVipAgreement).text =
                "点击购买即表示您同意《会员付费协议》"
        }
    }
    /**
     * Resolves a VIEW intent for the alipays scheme against the package manager. It returns true
     * when some activity handles it and false on any exception. The result goes with loadVipInfo
     * and every payOrder.
     */
    fun isAlipayInstalled(): Boolean {
        return try {
            val uri = Uri.parse("alipays://platformapi/startApp")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.resolveActivity(getContext().packageManager) != null
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Moves the highlight to the tapped plan, redraws the whole grid, and refreshes options and
     * texts for it. Example: tapping position 2, whose plan supports only WeChat, sets payChannel
     * to WEIXIN_PAY.
     */
    override fun onVipItemClick(position: Int) {
        vipAdapter.selectedPosition = position
        vipAdapter.notifyDataSetChanged()
        vipList?.let {
            if (it.size > 0) {
                updatePayOptions(it[position])
            }
        }
    }

    /**
     * A null bundle leaves isGuide false and guideType -1.
     */
    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.let {
            isGuide = it.getBoolean("IS_GUIDE",false)
            guideType = it.getInt("GUIDE_TYPE",-1)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    /**
     * Only success acts. It shows a toast, then sends users who are not logged in to
     * MobileLoginActivity with the from value vip and everyone else to MainActivity. A failed
     * status does nothing here.
     */
    override fun showPayStatus(success: Boolean) {
        if (isFinishing) {
            return
        }
        if (success) {
            showToast("支付成功")
            if (!UserManager.getInstance().isLogin()) {
                val bundle = Bundle()
                bundle.putString(MobileLoginActivity.getFromKey(), "vip")
                switchToActivity(MobileLoginActivity::class.java, bundle)
            } else {
                switchToActivity(MainActivity::class.java)
            }
        }
    }

    override fun onCheckedChanged(b: CompoundButton?, isChecked: Boolean) {
        //检查是否激活
        agreementChecked = isChecked
    }

    /**
     * Returns early when ClickGuard.isFastClick reports a fast repeat for this view's id.
     */
    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.tvVipPay -> {
                //点击了立即购买
                if(guideType==0){
                    AdReportHelper.reportEvent(EventType.EVENT_TYPE_SCENCE_STEP6.name)
                }else if(guideType==1){
                    AdReportHelper.reportEvent(EventType.EVENT_TYPE_SCENCE_STEP19.name)
                }
                vipList?.let { list ->
                    if (list.size > 0) {
                        val bean: VipBean.ListBean = list[vipAdapter.selectedPosition]
                        if (!agreementChecked) {
                            showCycAgreementDialog(bean)
                            return
                        }
                        //弹协议框
                        if (bean.isShowCycTips) {
                            showPayAgreementDialog()
                            return
                        }

                        if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                            vipPresenter.payOrder(
                                "WEIXIN",
                                bean.pid,
                                isAlipayInstalled()
                            )
                        } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                            vipPresenter.payOrder(
                                "ALIPAY",
                                bean.pid,
                                isAlipayInstalled()
                            )
                        }
                        return
                    }
                }
                showToast("产品未配置")
            }
            R.id.tvVipAgreement -> {
                //点击了bottom的跳转
                val bundle = Bundle()
                // Opens WebActivity with the member agreement title and URL.
                bundle.putString("web_title", this.getString(R.string.members_name))
                bundle.putString("web_url", UrlConfig.getMemberAgreementUrl())
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.ll_vip_alipay -> {
                //点击了阿里支付
                payChannel = "ALIPAY"
                findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_enable_blue)
                findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_none)
            }
            R.id.ll_vip_wx -> {
                //点击了微信支付
                payChannel = "WEIXIN_PAY"
                findViewById<ImageView>(R.id.iv_vip_wx).setImageResource(R.mipmap.ic_vip_enable)
                findViewById<ImageView>(R.id.iv_vip_alipay).setImageResource(R.mipmap.ic_vip_none)
            }
            R.id.iv_vip_back -> {
                // Same leave rule as onKeyDown: users who are not VIP get the retention dialog,
                // and VIP users leave.
                if (!UserManager.getInstance().isVip()) {
                    showBackPayDialog()
                } else {
                    if (isGuide) {
                        switchToActivity(MainActivity::class.java)
                    } else {
                        finish()
                    }

                }
            }
        }
    }


    /**
     * Confirms the agreement when pay is pressed with the box unchecked. The title and body both
     * name the auto-renew or member agreement, depending on isShowCycTips. Agreeing checks the
     * box, then continues like the pay button. Declining only closes the dialog.
     */
    private fun showCycAgreementDialog(vipBean: VipBean.ListBean) {
        //弹出dialog
        val title: String = if (vipBean.isShowCycTips) "自动续费协议" else "会员付费协议"
        val cycAgreementDialog = CustomDialogAgreement(
            getContext(),
            object : DialogListener() {
                // Overrides the two-argument onClick, unlike the other dialogs here. It reads the
                // plan again from the current selection rather than from vipBean.
                override fun onClick(dialog: Dialog?, view: View?) {
                    dialog?.dismiss()
                    if (view?.id == R.id.dialog_btn_right) {
                        findViewById<CheckBox>(R.id.cbVipAgreement).isChecked = true
                        vipList?.let {
                            if (it.size > 0) {
                                val bean = it[vipAdapter.selectedPosition]
                                if (bean.isShowCycTips) {
                                    showPayAgreementDialog()
                                    return
                                }
                                if (TextUtils.equals(payChannel, "WEIXIN_PAY")) {
                                    vipPresenter.payOrder(
                                        "WEIXIN",
                                        bean.pid,
                                        isAlipayInstalled()
                                    )
                                } else if (TextUtils.equals(payChannel, "ALIPAY")) {
                                    vipPresenter.payOrder(
                                        "ALIPAY",
                                        bean.pid,
                                        isAlipayInstalled()
                                    )
                                }
                                return
                            }
                        }
                        showToast("产品未配置")
                    }
                }
            })
        cycAgreementDialog.setTitle(title)
        cycAgreementDialog.setContent(title)
        cycAgreementDialog.setLeft("不同意")
        cycAgreementDialog.setLeftColor(R.color.gray)
        cycAgreementDialog.setRight("同意")
        cycAgreementDialog.setRightColor(R.color.main_color)
        cycAgreementDialog.show()
    }

    /**
     * 支付宝支付
     */
    fun payWithAlipayParams(params: WxPayParamBean) {
        // When isSign is set, params.params.params is treated as a URL and opened in another app,
        // and the method returns without a payment callback. An exception during this check falls
        // through to the SDK path.
        try {
            if (params.params.isSign) {
                val url = params.params.params
                openUrl(url)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val payTask = com.xgr.alipay.alipay.AliPay()
        val crrequest = com.xgr.alipay.alipay.AlipayInfoImpli()
        // On the SDK path, the same string becomes the Alipay order info.
        crrequest.setOrderInfo(params.params.params)
        com.xgr.easypay.EasyPay.pay(payTask, this, crrequest, object : com.xgr.easypay.callback.IPayCallback {
            // Marks the user as paid locally, then asks the server for the status of order tid,
            // flagged true.
            override fun success() {
                UserManager.getInstance().setPaid(true)
                vipPresenter.queryPayStatus(params.tid.toString(), true)
            }

            // Passes the error code to checkCode and shows the SDK message when it is non-empty.
            // No status query is made.
            override fun failed(error: Int, message: String?) {
                vipPresenter.checkCode(error)
                message?.let {
                    if (!TextUtils.isEmpty(it)) {
                        showToast(it)
                    }
                }
            }

            // Cancel still queries the order status, flagged false.
            override fun cancel() {
                vipPresenter.queryPayStatus(params.tid.toString(), false)
            }
        })
    }
    /**
     * 打开Url
     */
    fun openUrl(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        this.startActivity(intent)
    }
    /**
     * 微信支付
     */
    fun payWithWeixin(params: WxPayParamBean) {
        // Copies the server's order fields into the WeChat request. Unlike Alipay, both failure
        // and cancel query status with false and show no message.
        val pr: WxPayParamBean.ParamsBean = params.params
        val purchaseTask = com.xgr.wechatpay.wxpay.WXPay.getInstance()
        val pcrrequest = com.xgr.wechatpay.wxpay.WXPayInfoImpli()
        pcrrequest.setTimestamp(pr.timestamp)
        pcrrequest.setSign(pr.sign)
        pcrrequest.setPrepayId(pr.prepayid)
        pcrrequest.setPartnerid(pr.partnerid)
        pcrrequest.setAppid("YOUR_WECHAT_APP_ID")
        pcrrequest.setNonceStr(pr.noncestr)
        pcrrequest.setPackageValue(pr.packageX)
        com.xgr.easypay.EasyPay.pay(purchaseTask, this, pcrrequest, object : com.xgr.easypay.callback.IPayCallback {
            override fun success() {
                UserManager.getInstance().setPaid(true)
                vipPresenter.queryPayStatus(params.tid.toString(), true)
            }

            override fun failed(error: Int, message: String?) {
                vipPresenter.queryPayStatus(params.tid.toString(), false)
            }

            override fun cancel() {
                vipPresenter.queryPayStatus(params.tid.toString(), false)
            }
        })
    }

    /**
     * Presenter callback after payOrder. The guide event is reported before the finishing check,
     * so it is sent even while closing. Channel WEIXIN goes to WeChat and any other value to
     * Alipay. A null params object shows that channel's maintenance toast.
     */
    override fun startPay(payChannel: String, paramsBean: WxPayParamBean) {
        if (guideType == 0) {
            AdReportHelper.reportEvent(EventType.EVENT_TYPE_SCENCE_STEP21.name)
        } else if (guideType == 1) {
            AdReportHelper.reportEvent(EventType.EVENT_TYPE_SCENCE_STEP22.name)
        }

        if (isFinishing) return
        if (TextUtils.equals(
                payChannel,
                "WEIXIN"
            )
        ) {
            if (paramsBean.params != null) {
                payWithWeixin(paramsBean)
            } else {
                showToast("微信支付维护中")
            }
        } else if (paramsBean.params != null) {
            payWithAlipayParams(paramsBean)
        } else {
            showToast("支付宝支付维护中")
        }
    }

    /**
     * Stops the endless pulse, destroys the banner and detaches the presenter. Views are looked up
     * by id again after super.onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        pulseAnimation?.stop()
        val banner = findViewById<Banner<*, *>>(R.id.banner_vip)
        banner?.destroy()
        vipPresenter.detachView()
    }

    /**
     * Back follows the same rule as iv_vip_back. Returning true for every key code marks all key
     * events as handled, so the default back handling never runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!UserManager.getInstance().isVip()) {
                showBackPayDialog()
            } else {
                if (isGuide) {
                    switchToActivity(MainActivity::class.java)
                } else {
                    finish()
                }

            }
        }
        return true
    }

}
