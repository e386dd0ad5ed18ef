package contract

import com.dortera.qiancamera.mvp.model.VideoBaseBean
import com.dortera.qiancamera.mvp.model.VideoStyleListBean

/**
 * The video page: its category tabs.
 */
interface VideoListView {
    fun showLoading()

    fun onVideoListLoaded(data: VideoBaseBean)

    fun onStyleListLoaded(data: VideoStyleListBean)
}
