/*
 * Screen contract for the history list, which receives the loaded list and shows errors as a toast
 * by default.
 */
package contract

import com.dortera.qiancamera.mvp.model.ResultHistoryListBean
import view.BaseView

/**
 * The recognition history list.
 */
interface ResultHistoryView : BaseView {
    fun showHistoryList(data: ResultHistoryListBean)

    fun showError(msg: String?) = showToast(msg)
}
