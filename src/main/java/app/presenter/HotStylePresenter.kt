/*
 * Requests one page of the hot style list for a type id and passes a 200 reply to the
 * HotStyleListView. Other statuses and transport errors show the message and call onLoadError. No
 * loading indicator is touched here, and each callback returns at once if the view is detached.
 */
package app.presenter

import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.HotStyleListBean
import callback.ApiCallback
import state.HotStyleState
import manager.ApiClient
import view.HotStyleListView

class HotStylePresenter : BasePresenter<HotStyleListView>() {

    fun fetchHotStyleList(typeId: Int, page: Int, size: Int) {
        val params = HashMap<String, Any>()
        params["typeId"] = typeId
        params["page"] = page
        params["size"] = size
        ApiClient.request(lifecycle).call(apiService.getHotStyleListV1(params), object : ApiCallback<BaseResponse<HotStyleListBean>>() {
            override fun onSuccess(response: BaseResponse<HotStyleListBean>) {
                if (isViewDetached) return
                val status = response.status
                val message = response.message
                if (status == 200) {
                    // The flag is set before the view is updated. HotStyleState.loaded is shared
                    // state that ImagePresenter.fetchHotStyle also sets on its own success.
                    HotStyleState.loaded = true
                    view.showHotStyleList(response.data)
                } else {
                    view.showError(message)
                    view.onLoadError()
                }
            }
            override fun onComplete() {
                if (isViewDetached) return
            }
            override fun onError(ex: Throwable) {
                if (isViewDetached) return
                view.showError(ex.message)
                view.onLoadError()
            }
        })
    }
}
