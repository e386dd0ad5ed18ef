/*
 * Requests hair-related data for a HairStyleView: a processed image through dealImage, and hair
 * style lists through getHairPageList or getHairPageList2. Each public method builds a parameter
 * map and calls showLoading. It then hands the apiService call and an anonymous ApiCallback to
 * ApiClient, bound to the presenter's lifecycle. Every callback returns early when isViewDetached
 * is true, so nothing reaches a view that has gone. Otherwise status 200 delivers data, and any
 * other status or an error goes to showError. hideLoading is called in each outcome and again in
 * onComplete, so the view may receive it more than once.
 */
package app.presenter

import manager.ApiClient
import callback.ApiCallback
import view.HairStyleView
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.mvp.model.HairPageListBean

class HairStylePresenter : BasePresenter<HairStyleView>() {

    fun loadDealImage(type:String,imageUrl:String,aliTemp:String){
        val map = HashMap<String, Any>()
        // The request key for imageUrl is imgUrl; the three values are sent unchanged.
        map["type"]=type
        map["imgUrl"]=imageUrl
        map["aliTemp"]=aliTemp
        view.showLoading("加载中...")
        ApiClient.request(lifecycle).call(
            apiService.dealImage(map),
            object : ApiCallback<BaseResponse<DealImageBean>>() {
                override fun onSuccess(baseResponse: BaseResponse<DealImageBean>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    // Only status 200 counts as success; any other code, such as 500, shows the
                    // server's message and onDealImageLoaded is not called.
                    when (baseResponse.status) {
                        200 -> view.onDealImageLoaded(baseResponse.data)
                        else -> view.showError(baseResponse.message)
                    }
                }
                override fun onError(error: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(error.message)
                }
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            }
        )
    }

    fun loadHairPageList(sex: Int) {
        val map = HashMap<String, Any>()
        map["sex"] = sex
        view.showLoading("加载中...")
        ApiClient.request(lifecycle).call(
            apiService.getHairPageList(map),
            object : ApiCallback<BaseResponse<HairPageListBean>>() {
                override fun onSuccess(baseResponse: BaseResponse<HairPageListBean>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    when (baseResponse.status) {
                        200 -> view.showHairPageList(baseResponse.data)
                        else ->{
                            // A non-200 status first switches the view to its empty state and then
                            // shows the message, while onError below makes the same two calls in
                            // the reverse order.
                            view.showEmpty()
                            view.showError(baseResponse.message)
                        }
                    }
                }

                override fun onError(error: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(error.message)
                    view.showEmpty()
                }

                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            }
        )
    }

    /**
     * 发型列表
     */
    fun loadHotHairPageList(sex: Int) {
        val map = HashMap<String, Any>()
        map["sex"] = sex
        view.showLoading("加载中...")
        ApiClient.request(lifecycle).call(
            apiService.getHairPageList2(map),
            object : ApiCallback<BaseResponse<HairPageListBean>>() {
                override fun onSuccess(baseResponse: BaseResponse<HairPageListBean>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    when (baseResponse.status) {
                        200 -> view.showHairPageList(baseResponse.data)
                        else ->{
                            view.showEmpty()
                            view.showError(baseResponse.message)
                        }
                    }
                }

                override fun onError(error: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(error.message)
                    view.showEmpty()
                }

                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            }
        )
    }
}
