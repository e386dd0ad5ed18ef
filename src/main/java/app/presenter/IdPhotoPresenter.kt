/*
 * Sends ID-photo requests for an IdPhotoView. saveIdPhoto posts a whole IDPhotoBean as a JSON
 * body, and generateIdPhoto sends an image URL, spec ID and background colour as a parameter map.
 * Both hand an apiService call to ApiClient bound to the presenter's lifecycle. Both skip every
 * callback once the view is detached and treat only status 200 as success.
 */
package app.presenter

import manager.ApiClient
import callback.ApiCallback
import contract.IdPhotoView
import com.google.gson.Gson
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.IDPhotoBean
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

/**
 * 证件照Presenter
 */
class IdPhotoPresenter : BasePresenter<IdPhotoView>() {

    fun saveIdPhoto(idPhotoBean: IDPhotoBean) {
        val gson = Gson()
        // Gson serialises the bean's non-null fields, and the string is then wrapped with a UTF-8
        // JSON media type, so the server receives the bean as one JSON object.
        val toJson = gson.toJson(idPhotoBean)
        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody: RequestBody = RequestBody.create(mediaType, toJson)
        ApiClient.request(lifecycle).call(
            apiService.completeCreateIdPhoto(requestBody),
            object : ApiCallback<BaseResponse<IDPhotoBean>>() {
                override fun onSuccess(baseResponse: BaseResponse<IDPhotoBean>) {
                    if (isViewDetached) return
                    // On any status other than 200 the view gets the server message and then
                    // onSaveFailed, the same pair that onError sends for transport failures.
                    when (baseResponse.status) {
                        200 -> view.onSaveSuccess()
                        else -> {view.showError(baseResponse.message);view.onSaveFailed()}
                    }
                }

                override fun onError(error: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(error.message)
                    view.onSaveFailed()
                }

                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            }
        )
    }

    fun generateIdPhoto(url: String, type: String,color:String) {
        view.showLoading("加载中...")
        val params = HashMap<String, Any>()
        params["imgUrl"] = url
        // The type argument is sent under the key specID and color under bkColor.
        params["specID"] = type
        params["bkColor"] = color
        ApiClient.request(lifecycle).call(
            apiService.createIdPhoto(params),
            object : ApiCallback<BaseResponse<IDPhotoBean>>() {
                override fun onSuccess(baseResponse: BaseResponse<IDPhotoBean>) {
                    if (isViewDetached) return
                    when (baseResponse.status) {
                        200 -> view.showIdPhoto(baseResponse.data)
                        else -> {view.showError(baseResponse.message);view.onGenerateFailed()}
                    }
                }

                override fun onError(error: Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(error.message)
                    // onGenerateFailed follows showError in both failure paths, so the view is
                    // told of the failure apart from the message text.
                    view.onGenerateFailed()
                }

                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }
            }
        )
    }
}
