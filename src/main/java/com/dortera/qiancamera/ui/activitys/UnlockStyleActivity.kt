/*
 * Shows a vertical pager of styles passed in by the launching screen, lets the user flip each
 * preview between two images, and runs an unlock through permissions, photo pick, compression and
 * upload. Styles arrive as HotStyleBean extras in readExtras and are copied into preStyles in
 * initView. Further pages from the presenter's showHotStyles are appended to that same list, which
 * the adapter renders. Reaching the last page calls loadMoreStyles, and showEmpty undoes its page
 * increment. Tapping unlock records unlockIndex and asks for camera and storage, then opens the
 * gallery for request 188, compresses the picked file with Luban, uploads it, and opens
 * PeopleImgActivity with the returned URL and that style's imageid.
 */
package com.dortera.qiancamera.ui.activitys

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.OrientationHelper
import app.adapter.PreStyleAdapter
import app.presenter.HotStylePresenter2
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.common.PhotoConstant
import com.dortera.qiancamera.mvp.model.HotStyleBean
import com.dortera.qiancamera.mvp.model.HotStyleListBean
import com.dortera.qiancamera.mvp.model.PreStyleBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.DensityUtils
import com.dortera.qiancamera.utils.FileUtils
import com.dortera.qiancamera.utils.ImageSavePath
import decoration.SpaceItemDecoration
import recycler.attach
import kotlinx.android.synthetic.main.activity_unlockstyle.*
import app.listener.ItemActionListener
import image.ImageLoader
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener
import com.luck.picture.lib.config.PictureMimeType
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Locale
import manager.UploadManager
import manager.UserManager
import app.view.HotStyleView

class UnlockStyleActivity : BaseActivity(), HotStyleView {

    /**
     * Position of the style tapped on the launching screen; initView scrolls the pager to it, and
     * it stays 0 when the extra is absent.
     */
    private var startIndex = 0
    /**
     * Page currently shown. It indexes hotStyles only for the first title and preStyles
     * afterwards, which line up because preStyles starts as a copy of hotStyles in the same order.
     */
    private var selectedIndex = 0
    /**
     * Server page last requested; loadMoreStyles raises it before asking and showEmpty lowers it
     * again.
     */
    private var currentPage = 0
    // The style whose unlock was tapped; the upload's result is sent for it.
    private var unlockIndex = 0

    private val unlockStylePresenter by lazy {
        HotStylePresenter2()
    }

    /**
     * Holds only the styles from the extras; later pages go to preStyles alone.
     */
    private val hotStyles = ArrayList<HotStyleBean>()
    /**
     * The adapter holds this list by reference, so each append here is followed by
     * notifyDataSetChanged.
     */
    private val preStyles = ArrayList<PreStyleBean>()
    /**
     * One item per page, paged vertically; its listener drives the title, the selection and
     * loading more.
     */
    private val mLayoutManager by lazy {
        ViewPagerLayoutManager(this, OrientationHelper.VERTICAL)
    }

    private val unlockStyleAdapter by lazy {
        PreStyleAdapter(preStyles, this)
    }

    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.let {
            val list = it.getParcelableArrayList<HotStyleBean>("HOT_STYLE_DATA")
            list?.let { it1 -> hotStyles.addAll(it1) }
            startIndex = it.getInt("CURRENT_INDEX", 0)
            currentPage = it.getInt("CURRENT_PAGE", 0)
            selectedIndex = startIndex
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_unlockstyle
    }

    override fun initView() {
        // Attached before anything can trigger a request, so presenter callbacks such as
        // showHotStyles reach this view.
        unlockStylePresenter.attachView(this)

        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener { v -> onBackClicked(v) }
        // Requires the extras to supply a style at startIndex; an empty or shorter list makes this
        // index out of range.
        tv_title.text = hotStyles[selectedIndex].name

        recyclerView.attach(mLayoutManager, unlockStyleAdapter)
            .addItemDecoration(SpaceItemDecoration(0, DensityUtils.dp2px(8)))

        mLayoutManager.setOnViewPagerListener(object : OnViewPagerListener {
            override fun onPageRelease(isNext: Boolean, position: Int) {

            }

            // isBottom signals the last loaded page, so one more page of 10 is requested each time
            // the user lands there.
            override fun onPageSelected(position: Int, isBottom: Boolean) {
                selectedIndex = position
                tv_title.text = preStyles[selectedIndex].name
                if (isBottom) {
                    loadMoreStyles()
                }
            }

            override fun onInitComplete() {

            }
        })

        unlockStyleAdapter.setItemClickListener(object : ItemActionListener {
            override fun onItemAction(view: View?, position: Int) {
                // The change-style button toggles the preview in place: it finds the sibling image
                // view under the same parent and reloads it without notifying the adapter, acting
                // on selectedIndex rather than the position passed in.
                if (view?.id == R.id.tv_change_style) {
                    val parent = view.parent as ViewGroup
                    val ivPreImage = parent.findViewById<ImageView>(R.id.iv_pre_image)
                    // Every item starts with false here, so the first tap sets true and shows
                    // effectUrl, and a second tap goes back to imageUrl.
                    preStyles[selectedIndex].isOriginal = !preStyles[selectedIndex].isOriginal!!
                    val imageUrl = if (preStyles[selectedIndex].isOriginal!!) {
                        preStyles[selectedIndex].effectUrl
                    } else {
                        preStyles[selectedIndex].imageUrl
                    }
                    ImageLoader.loadImage(this@UnlockStyleActivity, imageUrl, ivPreImage)
                } else if (view?.id == R.id.btn_unlock) {
                    // Captured now because selectedIndex keeps following the pager while the
                    // permission, picker, compression and upload steps run.
                    unlockIndex = selectedIndex
                    requestCameraPermission()
                }
            }

        })

        // Each PreStyleBean takes the hot style's fields in order, with a constant 1 first and
        // false last.
        for (item in hotStyles) {
            preStyles.add(
                PreStyleBean(
                    1,
                    item.effectUrl,
                    item.imageUrl,
                    item.imageid,
                    item.lock,
                    item.name,
                    item.remark,
                    false
                )
            )
        }

        unlockStyleAdapter.notifyDataSetChanged()
        // Runs after the list is filled and the adapter notified, so the start position already
        // exists.
        mLayoutManager.scrollToPosition(startIndex)
    }

    /**
     * Appends a page fetched by loadMoreStyles; once the activity is finishing the result is
     * dropped and nothing is added.
     */
    override fun showHotStyles(data: HotStyleListBean) {
        if (isFinishing) {
            return
        }
        for (item in data.list) {
            preStyles.add(
                PreStyleBean(
                    1,
                    item.effectUrl,
                    item.imageUrl,
                    item.imageid,
                    item.lock,
                    item.name,
                    item.remark,
                    false
                )
            )
        }
        unlockStyleAdapter.notifyDataSetChanged()
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 is the request code given to forResult in onPermissionResult; only the first picked
        // item is used, and an empty result or null path throws into the catch, which shows a
        // toast.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            try {
                val result = PictureSelector.obtainMultipleResult(data)
                val path = result[0].path!!
                compressImage(path)
            } catch (e: Exception) {
                showToast("图片异常，请重新上传")
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the pager listener, the presenter's view and the upload callback so late
        // callbacks do not reach this destroyed activity.
        mLayoutManager.setOnViewPagerListener(null)
        unlockStylePresenter.detachView()
        UploadManager.getInstance()?.setCallback(null)
    }

    override fun showEmpty() {
        // Undoes loadMoreStyles' increment when a page comes back empty, but stays at 1: after an
        // empty page 3 it returns to 2, while an empty page 1 leaves it at 1.
        currentPage = if (currentPage == 1) 1 else currentPage - 1
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun compressImage(path: String) {
        // Login is checked only after a photo was picked; a logged-out user is sent to
        // LoadingActivity and the photo is dropped.
        if (!UserManager.getInstance().isLogin()) {
            openActivity(LoadingActivity::class.java)
            return
        }

        val cacheDir = FileUtils.getCacheDir(this)
        // The compressed copy is written into the app cache dir; files of 100 KB or less are
        // passed through by ignoreBy, and paths failing isNotGif are not compressed.
        Luban.with(this)
            .load(path)
            .ignoreBy(100)
            .setTargetDir(cacheDir.path)
            .filter { path -> isNotGif(path) }
            .setCompressListener(object : OnCompressListener {
                // A null file is ignored, so nothing is uploaded and no message is shown.
                override fun onSuccess(file: File?) {
                    file?.let {
                        uploadBodySegment(it.path)
                    }
                }

                override fun onError(e: Throwable?) {
                    showToast("图片异常，请重新上传")
                }

                override fun onStart() {
                }
            })
            .launch()
    }

    private fun isNotGif(path: String): Boolean {
        // An empty path is treated like a GIF and fails the filter.
        if (TextUtils.isEmpty(path)) {
            return false
        }
        // Lowercased so an upper-case extension matches as well; only the path's ending is tested,
        // not the file contents.
        val extension = path.lowercase(Locale.ROOT)
        return !extension.endsWith(".gif")
    }

    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        // Both camera and write-storage must be granted; the subscriber gets one combined boolean
        // for the pair.
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { isAllow -> onPermissionResult(isAllow) }
    }

    private fun onPermissionResult(isAllow: Boolean) {
        if (isAllow) {
            val windowAnimationStyle = PictureWindowAnimationStyle()
            windowAnimationStyle.ofAllAnimation(
                com.luck.picture.lib.R.anim.picture_anim_up_in,
                com.luck.picture.lib.R.anim.picture_anim_down_out
            )

            // Opens a single-select image picker with a camera entry, compression on and cropping
            // off; the pick returns to onActivityResult under 188.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_WeChat_style)
                .isWeChatStyle(true)
                .isCamera(true)
                .isEnableCrop(false)
                .showCropFrame(false)
                .setPictureWindowAnimationStyle(windowAnimationStyle)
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
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .selectionMode(1)
                .compressSavePath(ImageSavePath.getSavePath())
                .forResult(188)
        } else {
            // Shows the denied-permission hint instead of opening the picker.
            showPermissionDeniedHint("照相、存储")
        }
    }

    private fun uploadBodySegment(path: String) {
        // Nothing is uploaded when getInstance returns null; the file is uploaded under the
        // BODY_SEG name.
        UploadManager.getInstance()?.let { uploadManager ->
            uploadManager.upload(PhotoConstant.BODY_SEG.name, path)
            // Each callback switches to the UI thread with runOnUiThread before showing toasts or
            // opening activities.
            uploadManager.setCallback(object : UploadManager.UploadCallback {
                override fun onSuccess(imageUrl: String?) {
                    runOnUiThread {
                        if (imageUrl.isNullOrEmpty()) {
                            showToast("图片异常，请重新添加")
                            return@runOnUiThread
                        }

                        // Uses the style whose unlock was tapped, so scrolling during the upload
                        // does not change which style id is sent.
                        if (preStyles.size > 0) {
                            val bundle = Bundle().apply {
                                putString("image_path", imageUrl)
                                // The style id comes from unlockIndex, with TYPE 0 and the
                                // uploaded URL alongside.
                                putInt("PICID", preStyles[unlockIndex].imageid!!)
                                putInt("TYPE", 0)
                            }
                            openActivity(PeopleImgActivity::class.java, bundle)
                        }
                    }
                }

                override fun onError(errorInfo: String) {
                    runOnUiThread {
                        showToast(errorInfo)
                    }
                }
            })
        }
    }

    /**
     * The page number goes up before the request; showEmpty moves it back.
     */
    fun loadMoreStyles(){
        // Pages hold 10 items; for example currentPage 1 becomes 2 and page 2 is requested.
        currentPage += 1
        unlockStylePresenter.loadHotStyles(currentPage, 10)
    }
}
