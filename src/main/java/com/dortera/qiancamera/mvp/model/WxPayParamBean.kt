package com.dortera.qiancamera.mvp.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of api/vip/getVipPayParams: the order id (tid) and the pay SDK parameters. For Alipay,
 * params.params is the order string, or a URL to open when isSign is true; the other fields are
 * WeChat's.
 */
class WxPayParamBean(
    val tid: String? = null,
    val params: ParamsBean = ParamsBean()
) {
    /**
     * packageX holds WeChat's "package" value; package is a Kotlin keyword, so the field is
     * renamed and the JSON key kept ("packageX" is read too).
     */
    class ParamsBean(
        val isSign: Boolean = false,
        val params: String = "",
        val timestamp: String = "",
        val sign: String = "",
        val prepayid: String = "",
        val partnerid: String = "",
        val noncestr: String = "",
        @SerializedName(value = "package", alternate = ["packageX"])
        val packageX: String = ""
    )
}
