package view

import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.mvp.model.HairPageListBean

/**
 * A screen that lists hair styles by sex and shows a face with a style applied.
 */
interface HairStyleView : BaseView {
    fun onDealImageLoaded(data: DealImageBean)

    fun showHairPageList(data: HairPageListBean)

    fun showEmpty() {}

    fun showError(msg: String?) = showToast(msg)
}
