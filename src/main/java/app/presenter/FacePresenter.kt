/*
 * Sends an image URL to the dealImage endpoint and routes the reply to a CartoonFaceView. faceBody
 * fixes the request type to "facebody" and adds a faceType. faceBodyWithAge takes the type from
 * the caller and may add an age, and faceBodyDefault is faceBodyWithAge without an age. Every
 * callback first returns if the view has been detached, then hides loading. A status other than
 * 200 and a transport error both end in showError followed by onFaceError.
 */
package app.presenter

import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.DealImageBean
import callback.ApiCallback
import manager.ApiClient
import view.CartoonFaceView

class FacePresenter : BasePresenter<CartoonFaceView>() {

    fun faceBody(faceType: String, imgUrl: String) {
        val params = HashMap<String, Any>()
        params["type"] = "facebody"
        params["faceType"] = faceType
        params["imgUrl"] = imgUrl
        // ApiClient.request is given this presenter's lifecycle. The callback decides only by the
        // status field in the reply body: 200 hands the data to showFaceResult, and any other
        // status is treated as a failure.
        ApiClient.request(lifecycle).call(apiService.dealImage(params), object : ApiCallback<BaseResponse<DealImageBean>>() {
            override fun onSuccess(response: BaseResponse<DealImageBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = response.status
                val message = response.message
                if (status == 200) {
                    view.showFaceResult(response.data)
                } else {
                    view.showError(message)
                    view.onFaceError()
                }
            }
            override fun onComplete() {
                if (isViewDetached) return
                view.hideLoading()
            }
            override fun onError(ex: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showError(ex.message)
                view.onFaceError()
            }
        })
    }

    fun faceBodyWithAge(type: String, age: Int, imgUrl: String) {
        val params = HashMap<String, Any>()
        params["type"] = type
        // -1 means "no age", so the age key is left out entirely. For example,
        // faceBodyWithAge("t", 30, url) sends type, age 30 and imgUrl, while faceBodyDefault("t",
        // url) sends only type and imgUrl.
        if (age != -1) {
            params["age"] = age
        }
        params["imgUrl"] = imgUrl
        // Loading is shown before the request starts and is hidden again in each callback below.
        view.showLoading("加载中...")
        ApiClient.request(lifecycle).call(apiService.dealImage(params), object : ApiCallback<BaseResponse<DealImageBean>>() {
            override fun onSuccess(response: BaseResponse<DealImageBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = response.status
                val message = response.message
                if (status == 200) {
                    view.showFaceResult(response.data)
                } else {
                    view.showError(message)
                    view.onFaceError()
                }
            }
            override fun onComplete() {
                if (isViewDetached) return
                view.hideLoading()
            }
            override fun onError(ex: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showError(ex.message)
                view.onFaceError()
            }
        })
    }

    fun faceBodyDefault(type: String, imgUrl: String) {
        faceBodyWithAge(type, -1, imgUrl)
    }
}
