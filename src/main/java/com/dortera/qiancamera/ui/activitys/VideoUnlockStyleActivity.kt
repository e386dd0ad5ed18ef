/*
 * Shows template videos in a vertical pager that moves one page at a time, plays the video of the
 * page in view, and turns an unlock tap into a video job. The intent supplies the first batch of
 * templates, the starting index and the page number. More pages of 10 come from
 * VideoStylePresenter when the last item is reached and are added to unlockedStyles, the list the
 * adapter reads. An unlock tap records the current index, shows a hint dialog, asks for camera and
 * storage permission and opens a single-image picker. The picked image is compressed and uploaded
 * through UploadManager, and its URL plus the template's tempId create a job whose id opens
 * VideoLoadingActivity.
 */
package com.dortera.qiancamera.ui.activitys

import app.adapter.VideoStyleAdapter
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.VideoView
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.common.PhotoConstant
import com.dortera.qiancamera.mvp.model.VideoStyleBean
import com.dortera.qiancamera.mvp.model.VideoStyleListBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.DialogListener
import com.dortera.qiancamera.ui.widgets.VideoHintDialog
import com.dortera.qiancamera.utils.DensityUtils
import com.dortera.qiancamera.utils.FileUtils
import com.dortera.qiancamera.utils.ImageSavePath
import com.luck.picture.lib.config.PictureMimeType
import app.view.VideoStyleView
import decoration.SpaceItemDecoration
import java.io.File
import java.util.Locale
import kotlinx.android.synthetic.main.activity_video_unlockstyle.*
import app.listener.ItemActionListener
import manager.UploadManager
import manager.UserManager
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener
import app.presenter.VideoStylePresenter
import recycler.attach
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 解锁风格模板
 */
class VideoUnlockStyleActivity : BaseActivity(), VideoStyleView {
    private val videoPresenter: VideoStylePresenter by lazy { VideoStylePresenter() }
    /**
     * This is left empty, so a failed job creation gives no feedback here.
     */
    override fun showCreateFailed() {}
    //相册选图返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 is the request code passed to forResult in requestPickerPermission. Other request
        // codes and cancelled picks are ignored.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            try {
                // Only the first pick is used, matching selectionMode(1). An empty list or a null
                // path throws and ends in the toast below.
                val statusImgList = PictureSelector.obtainMultipleResult(data)
                val originUrl = statusImgList[0].path!!
                // 压缩图片
                compressAndUpload(originUrl)
            } catch (e: Exception) {
                showToast("图片异常，请重新上传")
            }
        }
    }

    private var currentPage = 0
    /**
     * styleList holds only the intent's items. unlockedStyles is the growing list behind the
     * adapter and is the list that currentIndex and unlockIndex point into.
     */
    private val styleList = ArrayList<VideoStyleBean>()
    private val unlockedStyles = ArrayList<VideoStyleBean>()
    private var initialIndex = 0
    private var currentIndex = 0
    // The template whose unlock was tapped; the upload and the job that follow are for it.
    private var unlockIndex = 0

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        // Only styleList is filled here; initView copies it into unlockedStyles, which the
        // adapter shows. currentIndex starts at the restored initialIndex.
        extras?.let {
            val bean: ArrayList<VideoStyleBean>? = it.getParcelableArrayList("HOT_STYLE_DATA")
            if (bean != null) {
                styleList.addAll(bean)
            }
            initialIndex = it.getInt("CURRENT_INDEX", 0)
            // currentPage is the last page number already loaded, so loadNextPage requests the
            // page after it.
            currentPage = it.getInt("CURRENT_PAGE", 0)
            currentIndex = initialIndex
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_video_unlockstyle
    }

    override fun initView() {
        // The presenter is attached before any scroll can call loadNextPage, and it is detached in
        // onDestroy.
        videoPresenter.attachView(this)
        iv_back.setOnClickListener { finish() }
        recyclerView.attach(layoutManager, unlockStyleAdapter).addItemDecoration(SpaceItemDecoration(0, DensityUtils.dp2px(8)))
        layoutManager.setOnViewPagerListener(object : OnViewPagerListener {
            override fun onInitComplete() {
                // If the row at currentIndex is not laid out yet, nothing plays until a page is
                // selected.
                val childView = layoutManager.findViewByPosition(currentIndex) ?: return
                showLoading("")
                val videoView = childView.findViewById<VideoView>(R.id.mVideoView)
                videoView.setVideoPath(unlockedStyles[currentIndex].videourl)
                videoView.setOnPreparedListener {
                    hideLoading()
                    //设置循环播放
                    it.isLooping = true
                    it.start()
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own. The spinner is hidden and playback stopped.
                videoView.setOnErrorListener { _, _, _ ->
                    hideLoading()
                    videoView.stopPlayback()
                    true
                }
            }

            override fun onPageSelected(position: Int, isBottom: Boolean) {
                var childView = layoutManager.findViewByPosition(position)
                if (childView != null) {
                    showLoading("")
                    val videoView = childView.findViewById<VideoView>(R.id.mVideoView)
                    // Each selected page loads its video from its URL again, so scrolling back to
                    // a page restarts it from the beginning.
                    videoView.setVideoPath(unlockedStyles[position].videourl)
                    videoView.setOnPreparedListener {
                        hideLoading()
                        //设置循环播放
                        it.isLooping = true
                        it.start()
                    }
                    videoView.setOnErrorListener { _, _, _ ->
                        hideLoading()
                        videoView.stopPlayback()
                        true
                    }
                }

                // currentIndex is updated even when no row view was found. An unlock tap takes the
                // template at this index for segmentBody and showJobId.
                currentIndex = position
                //滑动到最后一个的时候。
                if (isBottom) {
                    loadNextPage()
                }
            }

            override fun onPageRelease(isNext: Boolean, position: Int) {
                // The page leaving view stops its video, so the outgoing page does not keep
                // playing.
                var childView = layoutManager.findViewByPosition(position)
                if (childView != null) {
                    val videoView = childView.findViewById<VideoView>(R.id.mVideoView)
                    videoView.stopPlayback()
                }
            }
        })

        //按钮点击事件
        unlockStyleAdapter.setOnItemClickListener(object : ItemActionListener {
            // The position argument is not used. The unlock applies to currentIndex, the page in
            // view.
            override fun onItemAction(view: View?, position: Int) {
                when(view?.id) {
                    R.id.btn_unlock -> {
                        // The index is copied here, so scrolling during picking or uploading does
                        // not change which template the job uses.
                        unlockIndex = currentIndex
                        showHintDialog()
                    }
                }
            }
        })
        // Each item is rebuilt from title, url, videourl and tempId, so unlockedStyles holds new
        // objects carrying only those four fields.
        for (bean in styleList) {
            unlockedStyles.add(
                VideoStyleBean(
                    bean.title, bean.url,
                    bean.videourl, bean.tempId
                )
            )
        }
        unlockStyleAdapter.notifyDataSetChanged()
        // This scrolls to the starting item once the data is in place. onInitComplete then plays
        // it, because currentIndex equals initialIndex.
        layoutManager.scrollToPosition(initialIndex)
    }

    //下一页
    fun loadNextPage() {
        // The page number is advanced before the request is made; showEmpty can step it back.
        currentPage += 1
        // Example: opened with CURRENT_PAGE 2, the first time the bottom is reached currentPage
        // moves to 3 and page 3 is requested with 10 items.
        videoPresenter.loadVideoStyles(currentPage, 10)
    }

    //上一页
    override fun showEmpty() {
        // After an empty page the number steps back, so the next bottom reach asks for the same
        // page again. For example, 3 becomes 2 and page 3 is requested next time, while 1 stays at
        // 1.
        currentPage = if (currentPage == 1) 1 else currentPage - 1
    }

    //加载小视频
    override fun showVideoStyles(videoResult: VideoStyleListBean) {
        // Results that arrive after the activity has started finishing are dropped.
        if (isFinishing) return
        for (bean in videoResult.list) {
            unlockedStyles.add(
                VideoStyleBean(
                    bean.title, bean.url,
                    bean.videourl, bean.tempId
                )
            )
        }
        //通知适配器更新数据
        unlockStyleAdapter.notifyDataSetChanged()
    }

    override fun isToolbarEnabled(): Boolean {
        // No shared toolbar is used; the layout has its own iv_back button.
        return false
    }

    /**
     * This is lazy, so its first use in initView, through recyclerView.attach, creates it with
     * vertical orientation.
     */
    private val layoutManager: ViewPagerLayoutManager by lazy {
        ViewPagerLayoutManager(
            this@VideoUnlockStyleActivity,
            LinearLayout.VERTICAL
        )
    }

    private val unlockStyleAdapter: VideoStyleAdapter by lazy {
        // The adapter holds the same unlockedStyles list, so added items appear after
        // notifyDataSetChanged.
        VideoStyleAdapter(unlockedStyles,  this@VideoUnlockStyleActivity)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clearing the pager listener stops layout manager callbacks from reaching this destroyed
        // activity.
        layoutManager.setOnViewPagerListener(null)
        //解绑view
        videoPresenter.detachView()
        // The callback is also cleared on the shared UploadManager instance, so a late upload
        // result does not call into this activity.
        UploadManager.getInstance()?.setCallback(null)
    }

    //未登录时跳转，否则压缩图片
    private fun compressAndUpload(originUrl: String) {
        // Without a login the picked image is dropped and LoadingActivity opens instead.
        if (!UserManager.getInstance().isLogin) {
            openActivity(LoadingActivity::class.java)
            return
        }
        //压缩图片
        val backImageFile = FileUtils.getCacheDir(this)
        val pathName: String = backImageFile.path
        // Luban writes the compressed file into the app cache directory. Images at or under 100 KB
        // are not compressed, and the filter keeps empty paths and paths ending in .gif (in any
        // letter case) from being compressed.
        Luban.with(this)
            .load(originUrl)
            .ignoreBy(100)
            .setTargetDir(pathName)
            .filter { path: String ->
                !TextUtils.isEmpty(
                    path
                ) && !path.lowercase(
                    Locale.ROOT
                ).endsWith(".gif")
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    // A null file ends the flow with no message.
                    if (file != null) {
                        //人像分割后创建视频任务
                        segmentBody(file.path)
                    }
                }

                override fun onError(e: Throwable) {
                    showToast("图片异常，请重新上传")
                }
            }).launch()
    }
    //人像分割
    private fun segmentBody(topPath: String) {
        val uploadManager = UploadManager.getInstance()
        // The upload is tagged with the name of PhotoConstant.BODY_SEG.
        uploadManager?.upload(PhotoConstant.BODY_SEG.name, topPath)
        uploadManager?.setCallback(object : UploadManager.UploadCallback {
            override fun onSuccess(url: String?) {
                // Results are moved to the UI thread before any toast or call to the presenter.
                runOnUiThread {
                    if (TextUtils.isEmpty(url)) {
                        showToast("图片异常，请重新添加")
                        return@runOnUiThread
                    }
                    //创建视频任务
                    val tempId: Int = unlockedStyles.get(unlockIndex).tempId!!
                    videoPresenter.createVideoJob(url!!, tempId)
                }
            }

            override fun onError(message: String) {
                runOnUiThread { showToast(message) }
            }
        })
    }
    private fun requestPickerPermission() {
        // granted is true only when both permissions are given. Otherwise a denial hint naming
        // camera and storage is shown.
        RxPermissions(this)
            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    val animationStyle = PictureWindowAnimationStyle()
                    animationStyle.ofAllAnimation(
                        com.luck.picture.lib.R.anim.picture_anim_up_in,
                        com.luck.picture.lib.R.anim.picture_anim_down_out
                    )
                    // Opens an image-only gallery with camera capture, one selection, no cropping
                    // or rotation, and compression into ImageSavePath. Result code 188 is read in
                    // onActivityResult.
                    PictureSelector.create(this@VideoUnlockStyleActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_WeChat_style)
                        .isWeChatStyle(true)
                        .isCamera(true)
                        .isEnableCrop(false)
                        .showCropFrame(false)
                        .setPictureWindowAnimationStyle(animationStyle)
                        .compressQuality(80)
                        .isCompress(true)
                        .showCropGrid(false)
                        .isOpenClickSound(false)
                        .rotateEnabled(false)
                        .withAspectRatio(2, 4)
                        .freeStyleCropEnabled(true)
                        .circleDimmedLayer(false)
                        .minimumCompressSize(200)
                        .cutOutQuality(60)
                        .synOrAsy(true)
                        .setRequestedOrientation(-1)
                        .selectionMode(1)
                        .compressSavePath(ImageSavePath.getSavePath())
                        .forResult(188)
                } else {
                    showPermissionDeniedHint("照相、存储")
                }
            }
    }

    private fun showHintDialog() {
        VideoHintDialog(this, object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                super.onClick(dialog, view)
                // Confirming the hint dismisses the dialog and moves on to the permission request
                // and the picker.
                dialog?.dismiss()
                requestPickerPermission()
            }
        }).show()
    }

    override fun showJobId(jobId: String) {
        val bundle = Bundle()
        // The unlocked template's image and video URLs travel with the job id to
        // VideoLoadingActivity under these keys.
        bundle.putString("HOT_STYLE_IMAGE",  unlockedStyles.get(unlockIndex).url)
        bundle.putString("HOT_STYLE_VIDEO", unlockedStyles.get(unlockIndex).videourl)
        bundle.putString("JOB_ID", jobId)
        openActivity(VideoLoadingActivity::class.java, bundle)
    }
}
