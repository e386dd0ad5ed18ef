package view

/**
 * The sign-in screen.
 */
interface LoginView : BaseView {
    fun onLoginSuccess()

    fun showError(msg: String?) = showToast(msg)
}
