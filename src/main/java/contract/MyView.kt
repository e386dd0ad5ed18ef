package contract

import view.BaseView
import com.dortera.qiancamera.mvp.model.UserBean

/**
 * The "my" page: the user and the VIP state.
 */
interface MyView : BaseView {
    fun showUserInfo(data: UserBean)

    fun showError(msg: String?) = showToast(msg)

}
