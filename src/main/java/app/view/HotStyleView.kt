package app.view

import view.BaseView
import com.dortera.qiancamera.mvp.model.HotStyleListBean

/**
 * Pages of the style carousel.
 */
interface HotStyleView : BaseView {
    fun showHotStyles(data: HotStyleListBean)

    /** No page came: the screen steps its page back. */
    fun showEmpty()


}
