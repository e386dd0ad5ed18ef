/*
 * Drives a PeopleImgView through two independent requests. dealImage posts an image URL with a
 * type and an optional age to the dealImage endpoint. fetchHotStyle asks for the message of one
 * hot style by image id and type id. Each 200 reply goes to a show method, and each failure,
 * whether a non-200 status or a transport error, shows the message and then calls the matching
 * error hook. No callback here touches loading, and all of them return early once the view is
 * detached.
 */
package app.presenter

import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.mvp.model.HotStyleMsgBean
import callback.ApiCallback
import state.HotStyleState
import manager.ApiClient
import view.PeopleImgView

class ImagePresenter : BasePresenter<PeopleImgView>() {

    fun dealImage(type: String, age: Int, imgUrl: String) {
        val params = HashMap<String, Any>()
        params["type"] = type
        // As in FacePresenter, -1 means the age key is omitted, which is how dealImageDefault
        // sends only type and imgUrl.
        if (age != -1) {
            params["age"] = age
        }
        params["imgUrl"] = imgUrl
        ApiClient.request(lifecycle).call(apiService.dealImage(params), object : ApiCallback<BaseResponse<DealImageBean>>() {
            override fun onSuccess(response: BaseResponse<DealImageBean>) {
                if (isViewDetached) return
                val status = response.status
                val message = response.message
                if (status == 200) {
                    view.showDealResult(response.data)
                } else {
                    view.showError(message)
                    view.onDealError()
                }
            }
            override fun onComplete() {
                if (isViewDetached) return
            }
            override fun onError(ex: Throwable) {
                if (isViewDetached) return
                view.showError(ex.message)
                view.onDealError()
            }
        })
    }

    fun dealImageDefault(type: String, imgUrl: String) {
        dealImage(type, -1, imgUrl)
    }

    fun fetchHotStyle(imageId: Int, typeId: Int) {
        val params = HashMap<String, Any>()
        params["typeId"] = typeId
        params["imageid"] = imageId
        ApiClient.request(lifecycle).call(apiService.getHotStyleMsg(params), object : ApiCallback<BaseResponse<HotStyleMsgBean>>() {
            override fun onSuccess(response: BaseResponse<HotStyleMsgBean>) {
                if (isViewDetached) return
                val status = response.status
                val message = response.message
                if (status == 200) {
                    // Marks the shared HotStyleState as loaded, the same flag HotStylePresenter
                    // sets after a list loads.
                    HotStyleState.loaded = true
                    view.showHotStyle(response.data)
                } else {
                    view.showError(message)
                    view.onHotStyleError()
                }
            }
            override fun onComplete() {
                if (isViewDetached) return
            }
            override fun onError(ex: Throwable) {
                if (isViewDetached) return
                view.showError(ex.message)
                view.onHotStyleError()
            }
        })
    }
}
