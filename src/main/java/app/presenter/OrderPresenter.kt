/*
 * Submits an order form through requestFund for a BackCashView; only the response status is used,
 * and status 200 calls onSubmitSuccess.
 */
package app.presenter

import manager.ApiClient
import callback.ApiCallback
import view.BackCashView
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.google.gson.JsonObject

/**
 * 订单Presenter
 */
class OrderPresenter : BasePresenter<BackCashView>() {

    /**
     * 提交订单
     */
    fun submitOrder(
        orderMobile: String,
        orderCause: String,
        orderSuggest: String,
        orderNickname: String
    ) {
        val params = HashMap<String, Any>()
        // Parameters map to server keys in a different order than the signature: orderCause to
        // reason, orderMobile to mobile, orderNickname to name and orderSuggest to remarks.
        params["reason"] = orderCause
        params["mobile"] = orderMobile
        params["name"] = orderNickname
        params["remarks"] = orderSuggest

        ApiClient.request(lifecycle).call(
            apiService.requestFund(params),
            object : ApiCallback<BaseResponse<JsonObject>>() {
                override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {
                    if (isViewDetached) return
                    when (baseResponse.status) {
                        200 -> view.onSubmitSuccess()
                        else -> view.showSubmitError(baseResponse.message)
                    }
                }

                override fun onError(error: com.dortera.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    // toString turns a null message into the text "null", which is what
                    // showSubmitError then receives.
                    view.showSubmitError(error.message.toString())
                }

                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            }
        )
    }
}
