package presenter

import app.presenter.BasePresenter
import com.dortera.qiancamera.mvp.model.VideoBaseBean
import contract.VideoListView

/**
 * The video page's category tabs. The server serves one list of templates and no categories, so
 * there is one tab, the category VideoContentFragment shows by default.
 */
class VideoListPresenter : BasePresenter<VideoListView>() {

    fun loadVideoList() {
        if (isViewDetached) return
        view.onVideoListLoaded(VideoBaseBean(listOf("推荐")))
    }
}
