package view

/**
 * A screen that signs this device in.
 */
interface UserView : BaseView {
    fun showError(msg: String?) = showToast(msg)
}
