/*
 * Signs in by device for a UserView and reports device details to the server. loadUserByDevice
 * sends the device UUID to visitorLogin. On a 200 reply with user data it saves the user, calls
 * uploadDeviceInfo and clears CacheManager. Unlike the PhotoPresenter flow, the upload does not
 * lead on to loading style categories.
 */
package app.presenter

import manager.ApiClient
import manager.CacheManager
import manager.UserManager
import callback.ApiCallback
import config.AppVersion
import view.UserView
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.UserBean
import com.dortera.qiancamera.utils.DeviceUuidFactory

/**
 * 用户信息Presenter
 */
class UserPresenter : BasePresenter<UserView>() {


    /**
     * 上传机器信息
     */
    fun uploadDeviceInfo() {
        val map = HashMap<String, Any>()
        val appVersion = AppVersion.getInstance()
        // Collects the same fields as PhotoPresenter.uploadDeviceInfoAndLoadTypes, including mac
        // without colons and mac1 as read; the os key becomes android-HarmonyOS on HarmonyOS.
        val macAddress = appVersion.macAddress()
        val mac = macAddress.replace(":", "")
        map["mac"] = mac
        map["mac1"] = macAddress
        map["androidid"] = appVersion.getAndroidId(null)
        map["imei"] = appVersion.imei()
        map["oaid"] = MintsApplication.OAID
        val os = if (appVersion.isHarmonyOs()) "android-HarmonyOS" else "android"
        map["os"] = os
        map["model"] = appVersion.model()
        val deviceUuidFactory = DeviceUuidFactory()
        val uuid = deviceUuidFactory.deviceUuid
        map["uuid"] = uuid
        map["osversion"] = appVersion.osVersion()
        map["appversion"] = appVersion.versionName
        //创建请求结果返回接口
        val callback = object : ApiCallback<BaseResponse<Any>>() {
            override fun onSuccess(baseResponse: BaseResponse<Any>) {
                if (isViewDetached) return
                baseResponse.status
            }


            override fun onError(error: Throwable) {
                if (isViewDetached) return
            }

            override fun onComplete() {
                if (isViewDetached) return
            }
        }

        // None of the callbacks touches the view, so the upload's outcome is not shown to the
        // user.
        ApiClient.request(lifecycle).call(apiService.saveTerminalInfo(map), callback)
    }

    /**
     * 根据设备码获取用户信息
     */
    fun loadUserByDevice() {
        val map = HashMap<String, Any>()
        val deviceUuidFactory = DeviceUuidFactory()
        val deviceId = deviceUuidFactory.deviceUuid.toString()
        map["device"] = deviceId
        //创建请求结果返回接口
        val callback = object : ApiCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                // hideLoading runs for any reply, before the status check, but not in onError or
                // onComplete.
                view.hideLoading()
                val status = baseResponse.status
                val message = baseResponse.message
                val bean = baseResponse.data
                when (status) {
                    200 -> {
                        // A 200 reply with null data skips the save, the upload and the cache
                        // clear without any message.
                        if(bean!=null){
                            UserManager.getInstance().saveUser(bean)
                            //统计用户设备信息
                            uploadDeviceInfo()
                            //刷新缓存数据
                            CacheManager.getInstance().clear()
                        }
                    }
                    else -> {
                        // Other statuses show the server's message, while a network error is
                        // dropped silently.
                        view.showError(message)
                    }
                }
            }


            override fun onError(error: Throwable) {
                if (isViewDetached) return
            }

            override fun onComplete() {
                if (isViewDetached) return
            }
        }

        ApiClient.request(lifecycle).call(apiService.visitorLogin(map), callback)
    }

}
