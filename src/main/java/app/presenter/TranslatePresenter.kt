/*
 * Sends an image URL with source and target language codes to a translation endpoint. It hands the
 * typed TranslateResult, or a failure, to a TranslateView.
 */
package app.presenter

import callback.ApiCallback
import manager.ApiClient
import app.view.TranslateView
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.TranslateResult

class TranslatePresenter : BasePresenter<TranslateView>() {

    /**
     * No loading indicator is shown or hidden in this flow. Transport errors and non-200 replies
     * both end in showTranslateFailed, and only non-200 replies also toast the server message.
     */
    fun translate(from: String, to: String, imgUrl: String) {
        val params = HashMap<String, Any>()
        params["from"] = from
        params["to"] = to
        params["imgUrl"] = imgUrl

        ApiClient.request(lifecycle).call(apiService.translate(params), object : ApiCallback<BaseResponse<TranslateResult>>() {

            override fun onError(e: Throwable) {
                /**
                 * 如果View已经被销毁，断网请求回调放弃执行UI操作
                 */
                if (isViewDetached) {
                    return
                }
                view.showTranslateFailed()
            }

            override fun onSuccess(baseResponse: BaseResponse<TranslateResult>) {
                if (isViewDetached) {
                    return
                }
                // Status 200 requires non-null data, as !! throws otherwise.
                if (baseResponse.status == 200) {
                    view.showResult(baseResponse.data!!)
                } else {
                    view.showTranslateFailed()
                    view.showToast(baseResponse.message)
                }
            }

            override fun onComplete() {
                if (isViewDetached) {
                    return
                }
            }

        })
    }
}
