package views

import view.BaseView

/**
 * The sign-in screen.
 */
interface LoginView : BaseView {
    fun onLoginSuccess()

    fun showError(msg: String?) = showToast(msg)
}
