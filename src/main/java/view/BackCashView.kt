package view

/**
 * The refund request form.
 */
interface BackCashView : BaseView {
    fun onSubmitSuccess()

    fun showSubmitError(msg: String)
}
