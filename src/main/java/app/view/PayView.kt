package app.view

import com.dortera.qiancamera.mvp.model.VipBean
import com.dortera.qiancamera.mvp.model.WxPayParamBean
import view.BaseView

/**
 * The VIP screen: plans, payment and the order's state.
 */
interface PayView : BaseView {
    fun showVipInfo(data: VipBean)

    fun startPay(payChannel: String, paramsBean: WxPayParamBean)

    fun showPayStatus(success: Boolean)
}
