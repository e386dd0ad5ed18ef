/*
 * Lists and deletes image history entries for a ResultHistoryView. onSuccess in both requests
 * reports a non-200 status through showError and otherwise makes at most one view call. Every
 * callback skips a detached view.
 */
package app.presenter

import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.ResultCardBean
import com.dortera.qiancamera.mvp.model.ResultHistoryListBean
import callback.ApiCallback
import manager.ApiClient
import contract.ResultHistoryView

class ResultHistoryPresenter : BasePresenter<ResultHistoryView>() {

    /**
     * A successful deletion makes no view call, so the list on screen is not refreshed here.
     * fetchHistoryList has to be called separately to show the change.
     */
    fun deleteHistory(historyId: String) {
        val params = HashMap<String, Any>()
        params["historyId"] = historyId
        view.showLoading("加载中...")
        // The reply is typed as a ResultCardBean, but onSuccess reads only status and message.
        ApiClient.request(lifecycle).call(apiService.deleteImageHistory(params), object : ApiCallback<BaseResponse<ResultCardBean>>() {
            override fun onSuccess(response: BaseResponse<ResultCardBean>) {
                if (isViewDetached) return
                val status = response.status
                val message = response.message
                if (status != 200) {
                    view.showError(message)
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
            }
        })
    }

    /**
     * This uses the same loading pattern as deleteHistory. A 200 reply hands the data to
     * showHistoryList.
     */
    fun fetchHistoryList(type: String) {
        // Type is the only filter sent. There is no page or size, so the reply is the single list
        // the server returns for that type.
        val params = HashMap<String, Any>()
        params["type"] = type
        view.showLoading("加载中...")
        ApiClient.request(lifecycle).call(apiService.listImageHistory(params), object : ApiCallback<BaseResponse<ResultHistoryListBean>>() {
            override fun onSuccess(response: BaseResponse<ResultHistoryListBean>) {
                if (isViewDetached) return
                val status = response.status
                val message = response.message
                if (status == 200) {
                    view.showHistoryList(response.data)
                } else {
                    // A non-200 status shows the message but leaves any list already on screen in
                    // place, since no clearing or error hook is called.
                    view.showError(message)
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
            }
        })
    }
}
