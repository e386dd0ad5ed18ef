package app.view

import com.dortera.qiancamera.mvp.model.HotStyleListBean

/**
 * Pages of the style carousel.
 */
interface HotStyleView {
    fun showHotStyles(data: HotStyleListBean)

    /** No page came: the screen steps its page back. */
    fun showEmpty()

    fun hideLoading()

    fun showToast(msg: String?)
}
