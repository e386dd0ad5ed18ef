package app.view

import view.BaseView
import com.dortera.qiancamera.mvp.model.VideoStyleListBean

/**
 * Pages of video templates, and the video job made from one of them.
 */
interface VideoStyleView : BaseView {
    fun showVideoStyles(data: VideoStyleListBean)

    /** No page came: the screen steps its page back. */
    fun showEmpty()

    fun showJobId(jobId: String) {}

    fun showCreateFailed() {}
}
