/*
 * Two outcomes of a translation request: the result, or a failure.
 */
package app.view

import com.dortera.qiancamera.mvp.model.TranslateResult
import view.BaseView

/**
 * The photo translation screen.
 */
interface TranslateView : BaseView {
    fun showResult(data: TranslateResult)

    fun showTranslateFailed()
}
