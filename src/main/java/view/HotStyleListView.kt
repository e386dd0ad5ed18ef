package view

import com.dortera.qiancamera.mvp.model.HotStyleListBean

/**
 * One home tab's page of styles.
 */
interface HotStyleListView : BaseView {
    fun showHotStyleList(data: HotStyleListBean)

    fun onLoadError()

    fun showError(msg: String?) = showToast(msg)
}
