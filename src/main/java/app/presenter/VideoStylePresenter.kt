/*
 * Handles two requests for a VideoStyleView: starting a video generation job from an image and a
 * template id, and fetching a page of video styles. createVideoJob passes the returned jobId to
 * the view through showJobId. Both methods follow the same pattern: a parameter map, one
 * lifecycle-bound ApiClient call, and an ApiCallback that ignores replies after the view detaches.
 */
package app.presenter

import callback.ApiCallback
import manager.ApiClient
import app.view.VideoStyleView
import com.google.gson.JsonObject
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.VideoStyleListBean

class VideoStylePresenter : BasePresenter<VideoStyleView>() {

    /**
     * Shows the loading indicator before building the request, so onError and onComplete each call
     * hideLoading to clear it.
     */
    fun createVideoJob(imgUrl: String, tempId: Int) {
        view.showLoading("加载中...")
        val params = HashMap<String, Any>()
        params["imgUrl"] = imgUrl
        params["tempId"] = tempId

        ApiClient.request(lifecycle).call(apiService.dealVideo(params), object : ApiCallback<BaseResponse<JsonObject>>() {

            override fun onError(e: Throwable) {
                /**
                 * 如果View已经被销毁，断网请求回调放弃执行UI操作
                 */
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onSuccess(baseResponse: BaseResponse<JsonObject>) {
                /**
                 * 如果View已经被销毁，断网请求回调放弃执行UI操作
                 */
                if (isViewDetached) {
                    return
                }

                when {
                    // The reply is a raw JsonObject. On status 200 it must hold a string jobId,
                    // otherwise get returns null and asString throws. Non-200 replies call
                    // showCreateFailed before the toast.
                    baseResponse.status == 200 -> {
                        val data = baseResponse.data!!
                        view.showJobId(data.get("jobId").asString)
                    }
                    else -> {
                        view.showCreateFailed()
                        view.showToast(baseResponse.message)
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
     * Unlike createVideoJob, this method shows no loading indicator, yet its callbacks still call
     * hideLoading. page and size go to the server unchanged.
     */
    fun loadVideoStyles(page: Int, size: Int) {
        val params = HashMap<String, Any>()
        params["page"] = page
        params["size"] = size

        ApiClient.request(lifecycle).call(apiService.getVideoStyleList(params), object : ApiCallback<BaseResponse<VideoStyleListBean>>() {

            override fun onError(e: Throwable) {
                /**
                 * 如果View已经被销毁，断网请求回调放弃执行UI操作
                 */
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
                view.showToast(e.message)
            }

            override fun onSuccess(baseResponse: BaseResponse<VideoStyleListBean>) {
                /**
                 * 如果View已经被销毁，断网请求回调放弃执行UI操作
                 */
                if (isViewDetached) {
                    return
                }

                when {
                    // Status 200 passes the whole VideoStyleListBean to the view. Any other status
                    // toasts the message and switches to the empty state, while a transport error
                    // only toasts.
                    baseResponse.status == 200 -> {
                        view.showVideoStyles(baseResponse.data!!)
                    }
                    else -> {
                        view.showToast(baseResponse.message)
                        view.showEmpty()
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
}
