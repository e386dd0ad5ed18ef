/*
 * Lists hot-style templates for one video type in a two-column grid, loaded ten per page, and
 * turns a tapped template into an upload flow. initData reads the arguments set by newInstance.
 * onLazyLoad then attaches the presenter, builds the grid and the refresh layout, and requests
 * page one, with results arriving in showHotStyleList. Tapping the first item on the first tab
 * opens HomeTintActivity with the list; any other tap asks for camera and storage permission,
 * opens the image picker, then compresses and uploads the picked image before opening
 * PeopleImgActivity with the returned URL. The tapped position is kept in currentIndex across
 * these asynchronous steps.
 */
package com.dortera.qiancamera.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.HotStyleAdapter2
import base.BaseFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.common.PhotoConstant
import com.dortera.qiancamera.mvp.model.HotStyleBean
import com.dortera.qiancamera.mvp.model.HotStyleListBean
import com.dortera.qiancamera.ui.activitys.HomeTintActivity
import com.dortera.qiancamera.ui.activitys.LoadingActivity
import com.dortera.qiancamera.ui.activitys.PeopleImgActivity
import com.dortera.qiancamera.utils.FileUtils
import com.dortera.qiancamera.utils.ImageSavePath
import view.HotStyleListView
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import app.listener.ItemClickListener
import manager.UploadManager
import manager.UserManager
import app.presenter.HotStylePresenter
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Locale

class PicContentFragment : BaseFragment(), HotStyleListView, OnLoadMoreListener {

    /**
     * Type id sent to the presenter with every page request and passed on to PeopleImgActivity as
     * TYPE_ID.
     */
    private var videoType: Int = 0
    /**
     * Position of this fragment's tab. Zero turns on the adapter's guide and makes item 0 open
     * HomeTintActivity instead of the picker.
     */
    private var videoPosition: Int = 0
    private var hotStyleAdapter: HotStyleAdapter2? = null
    /**
     * Index of the tapped item, saved before the permission request so that the upload callback
     * can later read the matching imageid.
     */
    private var currentIndex = 0
    private val picContentPresenter: HotStylePresenter by lazy { HotStylePresenter() }
    /**
     * One-based page number. reloadData resets it to 1 and onLoadMore increments it before each
     * further request.
     */
    private var page = 1
    /**
     * The adapter holds this same list, so new items are added here and then announced with notify
     * calls instead of handing over a new list.
     */
    private val hotStyles = arrayListOf<HotStyleBean>()

    override fun getLayoutId(): Int = R.layout.fragment_pic_content

    override fun initData() {
        arguments?.also { bundle ->
            videoType = bundle.getInt("VIDEO_TYPE", videoType)
            videoPosition = bundle.getInt("VIDEO_POSITION", videoPosition)
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        picContentPresenter.attachView(this)
        initRecyclerView()
        initRefresh()
        reloadData()
    }

    private fun initRecyclerView() {
        val layoutManager = GridLayoutManager(context, 2)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_pic_list)
        recyclerView.layoutManager = layoutManager
        hotStyleAdapter = HotStyleAdapter2(requireContext(), hotStyles)
        hotStyleAdapter?.setGuideVisible(videoPosition == 0)
        recyclerView.adapter = hotStyleAdapter
        hotStyleAdapter?.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                // Taps on an empty list do nothing.
                if (hotStyles.size > 0) {
                    val extras = Bundle()
                    if (position == 0 && videoPosition == 0) {
                        // The full list, index and page go to HomeTintActivity so it can continue
                        // from where this grid stands.
                        extras.putParcelableArrayList("HOT_STYLE_DATA", hotStyles)
                        extras.putInt("CURRENT_INDEX", position)
                        extras.putInt("CURRENT_PAGE", page)
                        openActivity(HomeTintActivity::class.java, extras)
                    } else {
                        currentIndex = position
                        requestCameraPermission()
                    }
                }
            }
        })
    }

    private fun initRefresh() {
        val refreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage)
        // Pull-to-refresh is switched off. Only load-more at the bottom requests further pages,
        // and reloadData is the way to start over.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadMoreListener(this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        picContentPresenter.fetchHotStyleList(videoType, page, 10)
    }

    override fun onLoadError() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 is the request code passed to forResult in onCameraPermissionResult. Only the first
        // selected item is used; an empty result or a null path throws and ends in the toast.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            try {
                val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                compressAndUpload(selectList[0].path!!)
            } catch (e: Exception) {
                showToast("图片异常，请重新上传")
            }
        }
    }

    private fun compressAndUpload(path: String) {
        // Without a login, the picture is dropped and LoadingActivity opens instead, so
        // compression and upload never start.
        if (!UserManager.getInstance().isLogin) {
            openActivity(LoadingActivity::class.java)
            return
        }

        val cacheDir = FileUtils.getCacheDir(context)
        // Luban leaves files below 100 KB uncompressed and writes its output to the cache
        // directory. The filter keeps gif paths out of compression.
        Luban.with(context).load(path).ignoreBy(100).setTargetDir(cacheDir.path)
            .filter { path -> isNotGif(path) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File?) {
                    file?.also {
                        uploadImage(it.path)
                    }
                }

                override fun onError(e: Throwable?) {
                    showToast("图片异常，请重新上传")
                }
            }).launch()
    }

    /**
     * True only for a non-empty path whose lower-cased form lacks ".gif". For example, "photo.GIF"
     * lowercases to "photo.gif" and returns false.
     */
    private fun isNotGif(path: String): Boolean = if (!TextUtils.isEmpty(path) && !path.lowercase(
            Locale.ROOT
        ).contains(
            ".gif"
        )
    ) {
        true
    } else false

    private fun requestCameraPermission() {
        val rxPermissions = RxPermissions(requireActivity())
        // The subscriber receives a single Boolean that is true only when both permissions are
        // granted.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted: Boolean -> onCameraPermissionResult(granted) }
    }

    private fun onCameraPermissionResult(granted: Boolean) {
        if (granted) {
            val windowAnimationStyle = PictureWindowAnimationStyle()
            windowAnimationStyle.ofAllAnimation(
                com.luck.picture.lib.R.anim.picture_anim_up_in,
                com.luck.picture.lib.R.anim.picture_anim_down_out
            )
            // Opens the gallery for images only, with a camera entry and no cropping. The result
            // comes back to onActivityResult under request code 188.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).theme(R.style.picture_WeChat_style).isWeChatStyle(true)
                .isCamera(true).isEnableCrop(false).showCropFrame(false)
                .setPictureWindowAnimationStyle(windowAnimationStyle).compressQuality(80).isCompress(true).showCropGrid(false).isOpenClickSound(false).rotateEnabled(false)
                .withAspectRatio(2, 4).freeStyleCropEnabled(true).circleDimmedLayer(false).minimumCompressSize(200).cutOutQuality(60)
                .synOrAsy(true).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).selectionMode(1).compressSavePath(ImageSavePath.getSavePath()).forResult(188)
        } else {
            showPermissionDeniedHint("照相、存储")
        }
    }

    private fun uploadImage(path: String) {
        val uploadManager = UploadManager.getInstance()
        if (uploadManager != null) {
            // The image is uploaded under the BODY_SEG name. When getInstance() returns null, this
            // method does nothing.
            uploadManager.upload(PhotoConstant.BODY_SEG.name, path)
            uploadManager.setCallback(object : UploadManager.UploadCallback {
                override fun onSuccess(url: String?) {
                    // 回到主线程
                    activity?.runOnUiThread(Runnable {
                        if (TextUtils.isEmpty(url)) {
                            showToast("图片异常，请重新添加")
                        } else {
                            // currentIndex selects the template whose imageid is sent as PICID.
                            // TYPE 0 is passed alongside the video type.
                            if (hotStyles.size > 0) {
                                val bundle = Bundle()
                                bundle.putString("image_path", url)
                                bundle.putInt("PICID", hotStyles[currentIndex].imageid!!)
                                bundle.putInt("TYPE_ID", videoType)
                                bundle.putInt("TYPE", 0)
                                openActivity(PeopleImgActivity::class.java, bundle)
                            }
                        }
                    })
                }

                override fun onError(errorInfo: String) {
                    // 回到主线程
                    activity?.runOnUiThread { // 更新 UI
                        showToast(errorInfo)
                    }
                }
            })
        }
    }

    fun getFirstItemView(): View? {
        // Returns the view at adapter position 0 only while it is laid out; otherwise the layout
        // manager returns null.
        return requireView().findViewById<RecyclerView>(R.id.rv_pic_list).layoutManager?.findViewByPosition(0)
    }


    override fun showHotStyleList(data: HotStyleListBean) {
        // A response that arrives after the activity is gone or finishing only closes the refresh
        // indicator, and its items are not added.
        if (activity == null || requireActivity().isFinishing) {
            view?.findViewById<SmartRefreshLayout>(R.id.srlMainPage)?.finishRefresh(true)
            return
        }

        hotStyleAdapter?.also { adapter ->
            hotStyles.addAll(data.list)
            // Page 1 redraws the whole grid, while later pages insert just the new range. For
            // example, with 20 items held and 5 arriving, hotStyles grows to 25 and positions 20
            // to 24 are inserted. A later page with fewer than 10 items also marks the end of the
            // list.
            if (page == 1) {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage).finishRefresh(true)
                adapter.notifyDataSetChanged()
            } else {
                if (data.list.size < 10) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage).finishLoadMoreWithNoMoreData()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage).finishLoadMore()
                }
                adapter.notifyItemRangeInserted(hotStyles.size - data.list.size, data.list.size)
            }
        }
    }

    /**
     * Clears the list and the no-more-data flag before asking for page 1, so a reload starts from
     * an empty grid.
     */
    fun reloadData() {
        page = 1
        hotStyles.clear()
        hotStyleAdapter?.notifyDataSetChanged()
        requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage).resetNoMoreData()
        picContentPresenter.fetchHotStyleList(videoType, page, 10)
    }

    companion object {
        /**
         * The bundle keys must match the ones read in initData.
         */
        fun newInstance(videoType: Int, videoPosition: Int): Fragment {
            return PicContentFragment().apply {
                arguments = Bundle().apply {
                    putInt("VIDEO_TYPE", videoType)
                    putInt("VIDEO_POSITION", videoPosition)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in onLazyLoad.
        picContentPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    // Forward visibility changes to the pause/resume hooks.
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }
}
