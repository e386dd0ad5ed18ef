/*
 * Sends an image URL and a type to dealImageToCard and shows the returned card on a
 * ScanResultView. A non-200 status calls onCardError and then shows the message. A transport error
 * hides loading, shows the message and then calls onCardError.
 */
package app.presenter

import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.ResultCardBean
import callback.ApiCallback
import manager.ApiClient
import contract.ScanResultView

class ResultCardPresenter : BasePresenter<ScanResultView>() {

    fun fetchResultCard(url: String, type: String) {
        val params = HashMap<String, Any>()
        params["imgUrl"] = url
        params["type"] = type
        ApiClient.request(lifecycle).call(apiService.dealImageToCard(params), object : ApiCallback<BaseResponse<ResultCardBean>>() {
            override fun onSuccess(response: BaseResponse<ResultCardBean>) {
                if (isViewDetached) return
                val status = response.status
                // Only the status field of the body decides between showing the card and the error
                // path.
                if (status == 200) {
                    view.showResultCard(response.data)
                } else {
                    view.onCardError()
                    val message = response.message
                    view.showError(message)
                }
            }
            // onSuccess leaves loading untouched; hiding it is left to this callback and onError.
            override fun onComplete() {
                if (isViewDetached) return
                view.hideLoading()
            }
            override fun onError(ex: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
                view.showError(ex.message)
                view.onCardError()
            }
        })
    }
}
