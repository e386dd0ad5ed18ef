/*
 * Drives a PhotoView through ID-photo generation, hot style category loading and device-based
 * sign-in. The sign-in path writes shared state outside the presenter: the user into UserManager,
 * a cache reset through CacheManager and, once categories arrive, HotStyleState.loaded. Every
 * callback returns early once isViewDetached is true, so a view that goes away also halts the
 * sign-in chain before its next request. None of these methods calls showLoading or hideLoading.
 */
package app.presenter

import manager.ApiClient
import manager.CacheManager
import manager.UserManager
import callback.ApiCallback
import config.AppVersion
import state.HotStyleState
import contract.PhotoView
import com.dortera.library.net.neterror.Throwable
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.mvp.model.BaseResponse
import com.dortera.qiancamera.mvp.model.HotStyleTypesListBean
import com.dortera.qiancamera.mvp.model.IDPhotoBean
import com.dortera.qiancamera.mvp.model.UserBean
import com.dortera.qiancamera.utils.DeviceUuidFactory

/**
 * 证件照Presenter
 */
class PhotoPresenter : BasePresenter<PhotoView>() {

    /**
     * 图片合成
     */
    fun makePhoto(url: String, type: String, color: String) {
        val params = HashMap<String, Any>()
        params["imgUrl"] = url
        params["specID"] = type
        params["bkColor"] = color
        // Uses the same createIdPhoto endpoint and keys as IdPhotoPresenter.generateIdPhoto, but
        // adds a status 600 branch.
        ApiClient.request(lifecycle).call(
            apiService.createIdPhoto(params),
            object : ApiCallback<BaseResponse<IDPhotoBean>>() {
                override fun onSuccess(baseResponse: BaseResponse<IDPhotoBean>) {
                    if (isViewDetached) return
                    when (baseResponse.status) {
                        200 -> view.showIdPhoto(baseResponse.data)
                        // Status 600 carries a list in data.errList, which goes to showErrorList
                        // instead of a single message.
                        600 -> {
                            view.showErrorList(baseResponse.data.errList)
                        }
                        else -> view.showError(baseResponse.message)
                    }
                }

                override fun onError(error: Throwable) {
                    if (isViewDetached) return
                    view.showError(error.message)
                }

                override fun onComplete() {
                    if (isViewDetached) return
                }
            }
        )

    }

    /**
     * 热门发型的分类数据
     */
    fun loadHotStyleTypes() {
        ApiClient.request(lifecycle).call(
            apiService.getHotStyleTypes(),
            object : ApiCallback<BaseResponse<HotStyleTypesListBean>>() {
                override fun onSuccess(baseResponse: BaseResponse<HotStyleTypesListBean>) {
                    if (isViewDetached) return
                    when (baseResponse.status) {
                        200 -> {
                            // The flag is set before the view is updated and only on status 200,
                            // so code reading HotStyleState.loaded sees true only after one
                            // successful load; nothing here resets it to false.
                            HotStyleState.loaded=true
                            view.showHotStyleTypes(baseResponse.data)
                        }
                        else -> {
                            view.showError(baseResponse.message)
                            // Both failure paths pair showError with onLoadTypesFailed, so the
                            // view learns the load failed apart from the message text.
                            view.onLoadTypesFailed()
                        }
                    }
                }

                override fun onError(error: Throwable) {
                    if (isViewDetached) return
                    view.showError(error.message)
                    view.onLoadTypesFailed()
                }

                override fun onComplete() {
                    if (isViewDetached) return
                }
            }
        )
    }

    /**
     * 获取用户信息
     */
    fun loadUserByOs() {
        // Only os=android is sent; on status 200 the returned user is passed to
        // UserManager.saveUser, and any other status or error is dropped without telling the view.
        val map = hashMapOf<String, Any>(
            "os" to "android"
        )
        ApiClient.request(lifecycle).call(
            apiService.getUserBaseMsg(map),
            object : ApiCallback<BaseResponse<UserBean>>() {
                override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                    if (isViewDetached) return
                    val status = baseResponse.status
                    val message: String = baseResponse.message
                    when (status) {
                        200 -> {
                            UserManager.getInstance().saveUser(baseResponse.data)
                        }

                        else -> {

                        }
                    }
                }

                override fun onError(error: Throwable?) {
                    if (isViewDetached) return
                }

                override fun onComplete() {
                    if (isViewDetached) return
                }
            }
        )
    }

    /**
     * 上传机器信息，成功后加载热门发型分类
     */
    fun uploadDeviceInfoAndLoadTypes() {
        val map = HashMap<String, Any>()
        val appVersion = AppVersion.getInstance()
        val macAddress = appVersion.macAddress()
        // The MAC goes out twice: as mac without separators, e.g. "0A:1B:2C" becomes "0A1B2C", and
        // as mac1 exactly as read.
        val mac = macAddress.replace(
            ":",
            ""
        )
        map["mac"] = mac
        map["mac1"] = macAddress
        map["androidid"] = appVersion.getAndroidId(null)
        map["oaid"] = MintsApplication.OAID
        map["imei"] = appVersion.imei()
        // HarmonyOS devices report os as android-HarmonyOS and all others as android, whereas
        // loadUserByOs always sends plain android.
        val os = if (appVersion.isHarmonyOs()) "android-HarmonyOS" else "android"
        map["os"] = os
        map["model"] = appVersion.model()
        val deviceUuidFactory = DeviceUuidFactory()
        val uuid = deviceUuidFactory.deviceUuid
        map["uuid"] = uuid
        map["osversion"] = appVersion.osVersion()
        map["appversion"] = appVersion.versionName
        ApiClient.request(lifecycle).call(
            apiService.saveTerminalInfo(map),
            object : ApiCallback<BaseResponse<Any>>() {
                override fun onSuccess(baseResponse: BaseResponse<Any>) {
                    if (isViewDetached) return
                    // Only status 200 continues to loadHotStyleTypes; any other status or a
                    // network error ends the sequence silently, leaving the view without
                    // categories.
                    when (baseResponse.status) {
                        200 -> {
                            loadHotStyleTypes()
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
        )
    }

    /**
     * 根据设备信息登陆
     */
    fun loginByDevice() {
        // The call chain is visitorLogin, then save the user, then uploadDeviceInfoAndLoadTypes,
        // then loadHotStyleTypes. A failure at any step stops the later ones.
        val map = HashMap<String, Any>()
        val deviceUuidFactory = DeviceUuidFactory()
        // The UUID is converted to a string for the device key, while uploadDeviceInfoAndLoadTypes
        // puts the UUID value itself into its map under uuid.
        val deviceId = deviceUuidFactory.deviceUuid.toString()
        map["device"] = deviceId
        val callback = object : ApiCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(baseResponse: BaseResponse<UserBean>) {
                if (isViewDetached) return
                val status = baseResponse.status
                val message = baseResponse.message
                val bean = baseResponse.data
                when (status) {
                    200 -> {
                        // A 200 reply with no user data does nothing at all: no save, no upload,
                        // no cache clear and no error shown.
                        if(bean!=null){
                            UserManager.getInstance().saveUser(bean)
                            //统计用户设备信息
                            uploadDeviceInfoAndLoadTypes()
                            //刷新缓存数据
                            CacheManager.getInstance().clear()
                        }
                    }
                    else -> {
                        // Non-200 statuses show the server message, while network errors below are
                        // ignored.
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
