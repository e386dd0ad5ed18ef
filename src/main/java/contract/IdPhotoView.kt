package contract

import com.dortera.qiancamera.mvp.model.IDPhotoBean
import view.BaseView

/**
 * A screen that makes an ID photo and saves it.
 */
interface IdPhotoView : BaseView {
    fun showIdPhoto(idPhoto: IDPhotoBean)

    fun onGenerateFailed()

    fun onSaveSuccess()

    fun onSaveFailed() {}
    fun onStateReset() {}

    fun showError(msg: String?) = showToast(msg)
}
