/*
 * Drives the membership purchase flow for a PayView: loading the product list, requesting payment
 * parameters for a chosen product and channel, reporting a payment error code and checking an
 * order's status. Each public method builds its own parameter map and issues one request through
 * ApiClient tied to the presenter's lifecycle. An anonymous ApiCallback handles the reply and
 * returns early when the view is detached. No state is kept between calls; values the callbacks
 * need, such as payChannel and flag, are captured from the method arguments.
 */
package app.presenter

import callback.ApiCallback
import manager.ApiClient
import app.view.PayView
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.VipBean
import com.dortera.qiancamera.mvp.model.WxPayParamBean

class PayPresenter : BasePresenter<PayView>() {


    /**
     * payChannel is sent to the server, and onSuccess also captures it and passes it unchanged to
     * startPay alongside the returned parameters.
     */
    fun payOrder(payChannel: String, pid: String, isInstallAlipay: Boolean) {
        val param = HashMap<String, Any>()
        param["payChannel"] = payChannel
        param["pid"] = pid
        param["isInstallAlipay"] = isInstallAlipay
        ApiClient.request(lifecycle).call(apiService.getVipPayParams(param), object : ApiCallback<BaseResponse<WxPayParamBean>>() {

            override fun onError(e: Throwable) {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onSuccess(baseResponse: BaseResponse<WxPayParamBean>) {

                if (isViewDetached) {
                    return
                }

                when {
                    // Only status 200 starts payment, and data must then be non-null or !! throws.
                    // Other statuses only toast the message, with no separate failure call.
                    baseResponse.status == 200 -> {
                        view.startPay(payChannel, baseResponse.data!!)
                    }
                    else -> view.showToast(baseResponse.message)
                }

            }

            override fun onComplete() {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
            }

        })
    }

    fun loadVipInfo(isInstallAlipay: Boolean) {
        val param = HashMap<String, Any>()
        param["isInstallAlipay"] = isInstallAlipay
        // loadVipInfo is the only method in this class that shows a loading indicator before its
        // request; onError and onComplete hide it.
        view.showLoading("加载中...")
        ApiClient.request(lifecycle).call(apiService.getVipProducts(param), object : ApiCallback<BaseResponse<VipBean>>() {

            override fun onError(e: Throwable) {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onSuccess(baseResponse: BaseResponse<VipBean>) {

                if (isViewDetached) {
                    return
                }

                if (baseResponse.status == 200) {
                    view.showVipInfo(baseResponse.data!!)
                }else
                    view.showToast(baseResponse.message)

            }

            override fun onComplete() {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
            }
        })

    }

    /**
     * Sends code to reportPayError. The view hears back only through hideLoading, with no toast on
     * error.
     */
    fun checkCode(code: Int) {
        val param = HashMap<String, Any>()
        param["code"] = code
        ApiClient.request(lifecycle).call(apiService.reportPayError(param), object : ApiCallback<BaseResponse<Any>>() {
            override fun onError(e: Throwable) {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
            }

            override fun onSuccess(baseResponse: BaseResponse<Any>) {

                if (isViewDetached) {
                    return
                }

                when (baseResponse.status) {
                    200 -> {

                    }
                    else -> {

                    }
                }

            }

            override fun onComplete() {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
            }

        })
    }

    /**
     * flag is not sent to the server. The callback holds it and echoes it to showPayStatus, but
     * only when status is 200. Any other status, and any transport error, reaches the view only as
     * hideLoading.
     */
    fun queryPayStatus(tid: String, flag: Boolean) {
        val param = HashMap<String, Any>()
        param["tid"] = tid
        ApiClient.request(lifecycle).call(apiService.queryVipOrder(param),
                object : ApiCallback<BaseResponse<Any>>() {
                    override fun onError(e: Throwable) {
                        if (isViewDetached) {
                            return
                        }
                        view.hideLoading()
                    }

                    override fun onSuccess(baseResponse: BaseResponse<Any>) {
                        if (isViewDetached) {
                            return
                        }
                        if (baseResponse.status == 200) {
                            view.showPayStatus(flag)
                        }
                    }

                    override fun onComplete() {
                        if (isViewDetached) {
                            return
                        }
                        view.hideLoading()
                    }

                })
    }
}
