/*
 * Fetches one page of homepage images for a HotStyleView. loadHotStyles puts page and size into a
 * map and issues one ApiClient request tied to the presenter's lifecycle. An anonymous ApiCallback
 * then turns the reply into view calls, and skips all of them once the view is detached.
 */
package app.presenter

import callback.ApiCallback
import manager.ApiClient
import app.view.HotStyleView
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.HotStyleListBean

class HotStylePresenter2 : BasePresenter<HotStyleView>() {

    /**
     * No loading indicator is shown here, but each callback still calls hideLoading.
     */
    fun loadHotStyles(page: Int, size: Int) {
        val params = HashMap<String, Any>()
        params["page"] = page
        params["size"] = size

        ApiClient.request(lifecycle).call(apiService.getHomepageImagePageList(params), object : ApiCallback<BaseResponse<HotStyleListBean>>() {

            override fun onError(e: Throwable) {
                /**
                 * 如果View已经被销毁，断网请求回调放弃执行UI操作
                 */
                if (isViewDetached) {
                    return
                }
                view.hideLoading()
                view.showToast(e.message)
                view.showEmpty()
            }

            override fun onSuccess(baseResponse: BaseResponse<HotStyleListBean>) {
                /**
                 * 如果View已经被销毁，断网请求回调放弃执行UI操作
                 */
                if (isViewDetached) {
                    return
                }

                view.hideLoading()

                val code = baseResponse.status
                val message = baseResponse.message

                // Only status 200 counts as success, and data must then be non-null or !! throws.
                // Any other status, e.g. 500, toasts the message and shows the empty state, which
                // is the same outcome as onError.
                when (code) {
                    200 -> {
                        view.showHotStyles(baseResponse.data!!)
                    }

                    else -> {
                        view.showToast(message)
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
