package app.view

import view.BaseView

/**
 * A screen that waits for a video job.
 */
interface MergeVideoView : BaseView {
    fun showVideoUrl(videoUrl: String)

    /** The job failed: the wait is over. */
    fun showFailed()
}
