package contract

import com.dortera.qiancamera.mvp.model.ResultCardBean
import view.BaseView

/**
 * A screen that recognises a photo and opens its result card.
 */
interface ScanResultView : BaseView {
    fun showResultCard(resultCardBean: ResultCardBean?)

    fun onCardError()

    fun showError(msg: String?) = showToast(msg)
}
