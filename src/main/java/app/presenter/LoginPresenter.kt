/*
 * Handles sign-in for a LoginView, either by SMS code or by a WeChat info string, and reports
 * device details to the server after a login succeeds. sendSmsCode only asks the server to send a
 * code; loginBySms then takes the code the user entered. Both login methods send the device UUID
 * and the MAC with its colons removed. On a 200 reply with user data, they save the user, then
 * call uploadDeviceInfo, then tell the view. Loading is shown before each user-facing request and
 * hidden in every callback that reaches the view.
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
import view.LoginView

class LoginPresenter : BasePresenter<LoginView>() {

    /**
     * Reports device identifiers to saveTerminalInfo without using the outcome. Every callback
     * only checks for detachment, so the reply and any error are ignored and the view is never
     * touched. The os value becomes "android-HarmonyOS" on HarmonyOS and "android" otherwise.
     */
    fun uploadDeviceInfo() {
        val appVersion = AppVersion.getInstance()
        val params = HashMap<String, Any>()
        val macAddress = appVersion.macAddress()
        // The MAC is sent twice: as "mac" with colons removed and as "mac1" unchanged. For
        // "AA:BB:CC:DD:EE:FF" that gives "AABBCCDDEEFF" and the original string.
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
                if (isViewDetached) return
            }
            override fun onComplete() {
                if (isViewDetached) return
            }
            override fun onError(ex: Throwable) {
                if (isViewDetached) return
            }
        })
    }

    fun sendSmsCode(mobile: String) {
        view.showLoading("")
        val params = HashMap<String, Any>()
        params["mobile"] = mobile
        params["type"] = 1
        ApiClient.request(lifecycle).call(apiService.sendMobileCode(params), object : ApiCallback<BaseResponse<Any>>() {
            override fun onSuccess(response: BaseResponse<Any>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = response.status
                val message = response.message
                // A 200 reply needs no view call; only another status shows its message.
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

    fun wxLogin(wxInfo: String) {
        view.showLoading("加载中...")
        val params = HashMap<String, Any>()
        val deviceUuid = DeviceUuidFactory().getDeviceUuid().toString()
        params["device"] = deviceUuid
        params["wxInfo"] = wxInfo
        params["mac"] = AppVersion.getInstance().macAddress().replace(":", "")
        ApiClient.request(lifecycle).call(apiService.wechatLogin(params), object : ApiCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(response: BaseResponse<UserBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = response.status
                val message = response.message
                val user = response.data
                if (status == 200) {
                    // A 200 reply with null data saves nothing and calls neither onLoginSuccess
                    // nor showError. Apart from the hidden loading, the screen stays as it was.
                    user?.let {
                        // The user is saved before uploadDeviceInfo and onLoginSuccess, so it is
                        // already stored when the view reacts to the login.
                        UserManager.getInstance().saveUser(it)
                        uploadDeviceInfo()
                        view.onLoginSuccess()
                    }
                } else {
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

    fun loginBySms(mobile: String, smsCode: String) {
        view.showLoading("加载中...")
        val params = HashMap<String, Any>()
        params["mobile"] = mobile
        params["smsCode"] = smsCode
        // The device UUID and the stripped MAC are built the same way as in wxLogin, so both login
        // paths identify the device alike.
        params["device"] = DeviceUuidFactory().getDeviceUuid().toString()
        params["mac"] = AppVersion.getInstance().macAddress().replace(":", "")
        ApiClient.request(lifecycle).call(apiService.mobileLogin(params), object : ApiCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(response: BaseResponse<UserBean>) {
                if (isViewDetached) return
                view.hideLoading()
                val status = response.status
                val message = response.message
                val user = response.data
                if (status == 200) {
                    // This is the same handling as wxLogin: saving, the device report and
                    // onLoginSuccess run only when the data is non-null.
                    user?.let {
                        UserManager.getInstance().saveUser(it)
                        uploadDeviceInfo()
                        view.onLoginSuccess()
                    }
                } else {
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
