package view

import com.dortera.qiancamera.mvp.model.DealImageBean

/**
 * A screen that shows FacePresenter's processed photo.
 */
interface CartoonFaceView : BaseView {
    fun showFaceResult(data: DealImageBean)

    fun showError(msg: String?) = showToast(msg)

    fun onFaceError() {}
}
