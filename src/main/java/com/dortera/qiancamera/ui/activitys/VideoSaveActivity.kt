/*
 * Plays a template video on a loop and offers two actions: saving it to the device or sharing it
 * through WeChat. readExtras takes the video and cover image URLs from the launching intent.
 * onResume gives the video URL to video_view, and onPause stops playback. The left button
 * downloads the file into the app's external cache and asks the gallery to index it. The right
 * button sends the cover and video URLs through ShareSDK.
 */
package com.dortera.qiancamera.ui.activitys

import android.graphics.Color
import android.os.Bundle
import android.view.View
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.DateUtils
import com.dortera.qiancamera.utils.GalleryUtils
import downloader.DownloadCallback
import downloader.DownloadException
import downloader.DownloadManager
import java.util.Date
import kotlinx.android.synthetic.main.activity_video_save.*

class VideoSaveActivity : BaseActivity(), View.OnClickListener {
    // Both URLs stay empty when the launching intent has no extras or lacks the keys.
    private var videoUrl = ""
    private var imageUrl = ""
    //下载视频
    private fun downloadVideo(url: String) {
        val path = MintsApplication.getContext().externalCacheDir?.path + "/Download/"
        val name = DateUtils.format(Date()) + ".mp4"
        // The file is named from the current date plus ".mp4". Both outcomes hide the loading
        // indicator before their toast, and only success refreshes the gallery with the full path
        // of the saved file.
        DownloadManager.create(url, path, name).build().enqueue(object : DownloadCallback {
            override fun onSuccess() {
                hideLoading()
                GalleryUtils.refresh(this@VideoSaveActivity, path + name)
                showToast("视频已经保存到相册")
            }

            override fun onError(e: DownloadException) {
                hideLoading()
                showToast("下载失败")
            }
        })
    }
    //分享视频
    private fun shareVideo(imageUrl: String, videoUrl: String) {
        // Only links are shared: the cover URL becomes the preview image and the video URL the
        // target, with the app name as the title.
        val wechat: Platform = ShareSDK.getPlatform(Wechat.NAME)
        val shareParams = Platform.ShareParams()
        shareParams.shareType = Platform.SHARE_VIDEO
        shareParams.title = context.getString(R.string.app_name)
        shareParams.text = "我制作了一个视频，快来看看吧"
        shareParams.imageUrl = imageUrl
        shareParams.url = videoUrl

        // The listener is registered before share is called, so cancel, completion and error each
        // end in a toast.
        wechat.setPlatformActionListener(object : PlatformActionListener {
            override fun onCancel(platform: Platform?, i: Int) {
                showToast("分享取消")
            }

            override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String?, Any?>?) {
                showToast("分享成功")
            }

            override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
                showToast("分享失败")
            }
        })
        wechat.share(shareParams)
    }

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        extras?.let {
            videoUrl = it.getString("HOT_STYLE_VIDEO", "")
            imageUrl = it.getString("HOT_STYLE_IMAGE", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_save
    }

    override fun initView() {
        v_line.visibility = View.GONE
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener { finish() }
        tv_title.text = "保存视频"
        tv_title.setTextColor(Color.BLACK)
        tvSaveLeft.setOnClickListener(this)
        tvSaveRight.setOnClickListener(this)
    }

    override fun isToolbarEnabled(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        // Taps on any other view match neither branch and do nothing.
        when (v?.id) {
            R.id.tvSaveLeft -> {
                downloadVideo(videoUrl)
            }
            R.id.tvSaveRight -> {
                shareVideo(imageUrl, videoUrl)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        video_view.stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        // The path is set again on every resume, which restarts the video that onPause stopped.
        // The prepared listener hides loading, turns on looping and starts playback.
        video_view.setVideoPath(videoUrl)
        video_view.setOnPreparedListener { mediaPlayer ->
            hideLoading()
            //设置循环播放
            mediaPlayer.isLooping = true
            mediaPlayer.start()
        }
    }
}
