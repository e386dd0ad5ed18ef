package com.dortera.qiancamera.mvp.model

/**
 * Reply of api/vip/getVipProducts. isNeedClick pre-ticks the agreement box.
 */
class VipBean(
    val list: List<ListBean>? = null,
    val isNeedClick: Boolean = false
) {
    /**
     * One VIP product. activityType 1 marks the plan selected first; an oldPrice above 0 is shown
     * struck through. isAlipay and isWeixin say which pay channels the product offers;
     * isShowCycTips marks an auto-renewing product.
     */
    class ListBean(
        val pid: String = "",
        val title: String = "",
        val topTitle: String? = null,
        val price: String = "",
        val oldPrice: Double = 0.0,
        val activityType: Int = 0,
        val trialFirstDay: String? = null,
        val remarks: String? = null,
        val buttonText: String? = null,
        val isAlipay: Boolean = false,
        val isWeixin: Boolean = false,
        val isShowCycTips: Boolean = false
    )
}
