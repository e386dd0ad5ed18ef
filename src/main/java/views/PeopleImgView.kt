package views

import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.mvp.model.HotStyleMsgBean
import view.BaseView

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
