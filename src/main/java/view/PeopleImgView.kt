package view

import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.mvp.model.HotStyleMsgBean

/**
 * The portrait screen: the cut-out person and the backgrounds to put behind it.
 */
interface PeopleImgView : BaseView {
    fun showDealResult(data: DealImageBean)

    fun showHotStyle(data: HotStyleMsgBean)

    fun onHotStyleError()

    fun onDealError() {}

    fun showError(msg: String?) = showToast(msg)
}
