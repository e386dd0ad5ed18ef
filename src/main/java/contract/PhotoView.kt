package contract

import view.BaseView
import com.dortera.qiancamera.mvp.model.HotStyleTypesListBean
import com.dortera.qiancamera.mvp.model.IDPhotoBean

/**
 * The home screen: ID photo results and the style tabs.
 */
interface PhotoView : BaseView {
    fun showIdPhoto(bean: IDPhotoBean)

    /** The photo failed the ID photo check, for these reasons. */
    fun showErrorList(errList: MutableList<String>)

    fun showHotStyleTypes(data: HotStyleTypesListBean)

    fun onLoadTypesFailed()

    fun showError(msg: String?) = showToast(msg)
}
