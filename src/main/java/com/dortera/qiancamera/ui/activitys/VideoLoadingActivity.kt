/*
 * Polls a server-side merge job while looping the preview video, then passes the merged video URL
 * on. initView starts the first query and a two-stage estimate: a main-looper Handler adds 5%
 * every 500 ms up to 60%, then a Timer adds 5% every 5 s and queries the job again on each tick.
 * progress and videoReady are shared by both stages. showVideoUrl sets videoReady and cancels the
 * timer, and showFailed and onDestroy cancel it too.
 */
package com.dortera.qiancamera.ui.activitys

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import app.presenter.MergeVideoPresenter
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import kotlinx.android.synthetic.main.activity_video_loading.*
import java.util.Timer
import java.util.TimerTask
import app.view.MergeVideoView

/**
 * Plays the preview video while polling the merge job. It shows estimated progress until
 * showVideoUrl opens VideoSaveActivity.
 */
class VideoLoadingActivity : BaseActivity(), MergeVideoView {

    private var videoPath: String? = null
    /**
     * Sent to queryMergeVideo once in initView and again on every timer tick.
     */
    private var jobId: String = ""
    private var hotStyleImage: String = ""
    private var progressTimer: Timer? = null
    /**
     * Shown percentage; the Handler stops adding at 60 and the timer adds on top of that.
     */
    private var progress = 0
    /**
     * Set by showVideoUrl; both progress stages check it before updating.
     */
    private var videoReady = false

    private val videoLoadingPresenter by lazy {
        MergeVideoPresenter()
    }

    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.let {
            videoPath = it.getString("HOT_STYLE_VIDEO", "")
            hotStyleImage = it.getString("HOT_STYLE_IMAGE", "")
            jobId = it.getString("JOB_ID", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_loading
    }

    override fun initView() {
        videoLoadingPresenter.attachView(this)

        // Called directly so the path and prepared listener are set during setup; the system's own
        // onResume later sets them again.
        onResume()
        v_line.visibility = View.GONE
        tv_title.text = "正在融合中"
        tv_title.setTextColor(Color.BLACK)

        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener { v -> onBackClicked(v) }

        // First stage: +5% every 500 ms up to 60%, which is 12 steps, about 6 s. Then the timer
        // takes over.
        // Neither stage goes on once the video is ready or the screen is destroyed.
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 2222 && !videoReady && !isDestroyed) {
                    if (progress < 60) {
                        progress += 5
                        tv_progress.text = "$progress%"
                        progressbar.progress = progress
                        sendEmptyMessageDelayed(2222, 500)
                    } else {
                        startProgressTimer()
                    }
                }
            }
        }

        // The first query and the first progress message start together; the Handler uses the main
        // looper, so its updates touch views directly.
        videoLoadingPresenter.queryMergeVideo(jobId)
        handler.sendEmptyMessage(2222)
    }

    override fun showVideoUrl(videoUrl: String) {
        videoReady = true

        // Stops further ticks so no more queries are made after the URL arrives.
        progressTimer?.cancel()
        progressTimer = null

        val bundle = Bundle().apply {
            putString("HOT_STYLE_IMAGE", hotStyleImage)
            putString("HOT_STYLE_VIDEO", videoUrl)
        }
        openActivity(VideoSaveActivity::class.java, bundle)
    }

    override fun isToolbarEnabled(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel returns Unit, so also runs whenever a timer existed and the field is cleared.
        progressTimer?.cancel()?.also { progressTimer = null }
        videoLoadingPresenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        // Playback stops when the screen leaves; onResume sets the path again to restart it.
        video_view.stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        video_view.setVideoPath(videoPath)
        video_view.setOnPreparedListener { player -> onVideoPrepared(player) }
    }

    override fun showFailed() {
        progressTimer?.cancel()?.also { progressTimer = null }
        finish()
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    /**
     * The loading indicator hides once the video can play, and the player then loops.
     */
    private fun onVideoPrepared(player: MediaPlayer) {
        hideLoading()
        player.isLooping = true
        player.start()
    }

    private fun startProgressTimer() {
        // Delay 0 makes the first tick run at once, taking progress from 60 to 65 with a query,
        // then every 5 s; 100% is reached on the eighth tick, about 35 s in.
        progressTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        progress += 5
                        // progress keeps rising past 100 on later ticks, but the text and bar stay
                        // at the last value up to 100 while queries continue.
                        if (progress <= 100 && !videoReady) {
                            tv_progress.text = "$progress%"
                            progressbar.progress = progress
                        }
                        videoLoadingPresenter.queryMergeVideo(jobId)
                    }
                }
            }, 0, 5 * 1000)
        }
    }
}
