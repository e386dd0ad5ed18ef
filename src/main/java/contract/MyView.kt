package contract

import com.dortera.qiancamera.mvp.model.UserBean

/**
 * The "my" page: the user and the VIP state.
 */
interface MyView {
    fun showUserInfo(data: UserBean)

    fun showError(msg: String?)

    fun hideLoading()
}
