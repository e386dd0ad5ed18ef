/*
 * Runs a chain of three requests for a MyView. fetchUserByDevice logs in as a visitor with the
 * device UUID, uploadDeviceInfoAndFetch then reports device details, and fetchUserInfo then loads
 * the user profile. Each step starts the next only on success: the visitor login needs status 200
 * and non-null data, and the device report needs status 200. On the full path the user is saved
 * twice, first from the visitor login and then from the profile reply. The first two steps fail
 * silently, except that a non-200 login status shows its message.
 */
package app.presenter

import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.UserBean
import com.dortera.qiancamera.utils.DeviceUuidFactory
import callback.ApiCallback
import config.AppVersion
import manager.ApiClient
import manager.UserManager
import contract.MyView

class UserPresenter2 : BasePresenter<MyView>() {

    fun uploadDeviceInfoAndFetch() {
        val params = HashMap<String, Any>()
        val appVersion = AppVersion.getInstance()
        val macAddress = appVersion.macAddress()
        params["mac"] = macAddress.replace(":", "")
        params["mac1"] = macAddress
        params["androidid"] = appVersion.getAndroidId(null)
        params["imei"] = appVersion.imei()
        params["oaid"] = MintsApplication.OAID
        params["os"] = if (appVersion.isHarmonyOs()) "android-HarmonyOS" else "android"
        params["model"] = appVersion.model()
        params["uuid"] = DeviceUuidFactory().getDeviceUuid()
        params["osversion"] = appVersion.osVersion()
        params["appversion"] = appVersion.versionName
        ApiClient.request(lifecycle).call(apiService.saveTerminalInfo(params), object : ApiCallback<BaseResponse<Any>>() {
            override fun onSuccess(response: BaseResponse<Any>) {
                // Unlike LoginPresenter.uploadDeviceInfo, the result matters here. A 200 status
                // goes on to fetchUserInfo, while any other status or an error ends the chain with
                // no view call.
                if (isViewDetached) return
                val status = response.status
                if (status == 200) {
                    fetchUserInfo()
                }
            }
            override fun onComplete() {
                if (isViewDetached) return
            }
            override fun onError(ex: Throwable) {
                if (isViewDetached) return
            }
        })
    }

    fun fetchUserInfo() {
        val apiParams = HashMap<String, Any>()
        // Only a fixed os value is sent; no parameter here chooses which user is loaded.
        apiParams["os"] = "android"
        ApiClient.request(lifecycle).call(apiService.getUserBaseMsg(apiParams), object : ApiCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(response: BaseResponse<UserBean>) {
                if (isViewDetached) return
                val status = response.status
                val message = response.message
                if (status == 200) {
                    // The profile is saved through UserManager before showUserInfo runs, so the
                    // store is updated before the view displays it.
                    UserManager.getInstance().saveUser(response.data)
                    view.showUserInfo(response.data)
                } else {
                    view.showError(message)
                }
            }
            override fun onComplete() {
                if (isViewDetached) return
                view.hideLoading()
            }
            // A transport error only hides loading; no message reaches the view.
            override fun onError(ex: Throwable) {
                if (isViewDetached) return
                view.hideLoading()
            }
        })
    }

    fun fetchUserByDevice() {
        val apiParams = HashMap<String, Any>()
        val deviceUuid = DeviceUuidFactory().getDeviceUuid().toString()
        apiParams["device"] = deviceUuid
        ApiClient.request(lifecycle).call(apiService.visitorLogin(apiParams), object : ApiCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(response: BaseResponse<UserBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = response.status
                val message = response.message
                val user = response.data
                if (status == 200) {
                    // A 200 reply with null data stops the chain here, and no message is shown.
                    user?.let {
                        UserManager.getInstance().saveUser(it)
                        uploadDeviceInfoAndFetch()
                    }
                } else {
                    view.showError(message)
                }
            }
            override fun onComplete() {
                if (isViewDetached) return
            }
            override fun onError(ex: Throwable) {
                if (isViewDetached) return
            }
        })
    }
}
