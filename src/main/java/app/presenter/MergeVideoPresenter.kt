/*
 * Queries the server by jobId for the result of a video merge job and reports it to a
 * MergeVideoView. The reply is read as a raw Gson JsonObject whose fields are looked up by name.
 */
package app.presenter

import callback.ApiCallback
import manager.ApiClient
import app.view.MergeVideoView
import com.google.gson.JsonObject
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse

class MergeVideoPresenter : BasePresenter<MergeVideoView>() {
    fun queryMergeVideo(jobId: String) {

        val params = HashMap<String, Any>()

        params["jobId"] = jobId

        ApiClient.request(lifecycle).call(apiService.queryVideo(params), object : ApiCallback<BaseResponse<JsonObject>>() {
            override fun onComplete() {
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
            }

            override fun onError(e: Throwable) {

                if (isViewDetached) {
                    return
                }

                view.hideLoading()
                view.showToast(e.message)

            }

            override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {

                if (isViewDetached) {
                    return
                }

                if (baseResponse.status == 200) {

                    val data = baseResponse.data!!

                    // A 200 reply can still carry errorCode 201 in data. In that case only
                    // errorMsg is toasted, and the method returns without calling showVideoUrl or
                    // showFailed. Any other errorCode goes on to read mergeVideoUrl, so data must
                    // hold errorCode and then mergeVideoUrl, or asInt or asString on Gson's null
                    // result throws.
                    if (data.get("errorCode").asInt == 201) {
                        val errorMsg = data.get("errorMsg").asString
                        view.showToast(errorMsg)
                        return
                    }

                    val mergeVideoUrl = data.get("mergeVideoUrl").asString
                    view.showVideoUrl(mergeVideoUrl)

                } else {
                    view.showFailed()
                    view.showToast(baseResponse.message)
                }
            }

        })
    }

}
