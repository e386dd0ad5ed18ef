/*
 * Builds a group photo: a base picture from the launching intent sits at index 0 of hot_container,
 * and each person added later arrives as a StickerContainer layered above it. Adding a person runs
 * a permission request, a gallery pick, Luban compression and an upload, then a bodySeg request
 * through FacePresenter, and finally showFaceResult, which appends the cut-out and has
 * StickerImageTarget load it. containers, imagePaths and the PersonAdapter rows share the same
 * indexes, so every add or remove touches all of them together. Saving hides all controls,
 * snapshots fl_body_root to a JPEG and uploads it with an empty type, which opens
 * SaveStyleActivity.
 */
package com.dortera.qiancamera.ui.activitys

import app.adapter.PersonAdapter
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.FrameLayout
import android.widget.ImageView.ScaleType
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.StickerContainer
import com.dortera.qiancamera.ui.widgets.TransformativeImageView
import com.dortera.qiancamera.ui.widgets.stickerview.IStickerOperation
import com.dortera.qiancamera.utils.DensityUtils
import com.dortera.qiancamera.utils.FileUtils
import com.dortera.qiancamera.utils.ImageSavePath
import image.ImageLoader
import java.io.File
import kotlinx.android.synthetic.main.activity_multi_body_seg.*
import manager.UploadManager
import manager.UserManager
import app.presenter.FacePresenter
import com.bumptech.glide.request.target.CustomTarget
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import view.CartoonFaceView

/**
 * Segments human parts out of multiple images and places them together.
 * 人体部件分别抠出然后合在一起
 */
class MultiBodySegActivity : BaseActivity(), CartoonFaceView, PersonAdapter.ItemClickListener {

    /**
     * Created on first use; initView attaches this activity as its view, onDestroy detaches it,
     * and bodySeg results come back through showFaceResult.
     */
    private val presenter by lazy { FacePresenter() }
    private var adapter: PersonAdapter? = null
    /**
     * Never reassigned here, so every gallery pick is uploaded with the "bodySeg" type and goes on
     * to segmentation.
     */
    private var bodyType = "bodySeg"
    /**
     * Layers in order of insertion: index 0 is always the base TransformativeImageView and every
     * later entry is a StickerContainer, which is why the loops cast only from index 1 on.
     */
    private val containers = mutableListOf<View>()
    /**
     * Uses the same indexes as containers and the adapter rows: the base path first, then each
     * segmented outUrl.
     */
    private val imagePaths = mutableListOf<Any?>()
    /**
     * This flips to true the first time a newest layer is placed and never resets. Only that first
     * sticker gets setAllShown(true); later ones get setControlsShown(true).
     */
    private var allHidden: Boolean = false
    /**
     * Read from the "image_path" extra, defaulting to an empty string; it stays null when the
     * activity has no extras.
     */
    private var imagePath: String? = null

    override fun isToolbarEnabled() = true

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        if (extras != null) {
            imagePath = extras.getString("image_path", "")
        }
    }

    override fun getLayoutId() = R.layout.activity_multi_body_seg

    override fun initView() {
        presenter.attachView(this)
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener { finish() }
        tv_title.text = "多人合影"
        iv_right_text.visibility = View.VISIBLE
        iv_right_text.text = "保存"
        iv_right_text.setOnClickListener { saveComposite() }
        initHotContainer()
    }

    // 请求人体分割
    private fun saveSegmentedImage(segmentedPicture: String?) {
        // Receives the uploaded file's URL; the presenter's answer arrives asynchronously in
        // showFaceResult.
        if (segmentedPicture != null) {
            presenter.faceBodyDefault("bodySeg", segmentedPicture)
        }
    }

    /**
     * Runs after each sticker bitmap loads. The last layer becomes selected and frontmost, and all
     * other stickers get setAllShown(false). Index 0 is skipped because it is not a
     * StickerContainer and the cast would fail.
     */
    fun updateLayerOrder() {
        for (i in 0 until containers.size) {
            if (i != 0) {
                val newLayer = containers[i] as StickerContainer
                if (i == containers.size - 1) { // 最后加入的
                    // Marks the newest row as selected so the list and the front layer agree.
                    adapter?.toggleSelected(i)
                    newLayer.bringToFront()
                    if (!allHidden) {
                        allHidden = true
                        newLayer.setAllShown(true)
                    } else {
                        newLayer.setControlsShown(true)
                    }
                } else {
                    newLayer.setAllShown(false)
                }
            }
        }
    }

    // 将containers第一项设置为容器大小
    private fun resizeHotContainer(listener: OnGlobalLayoutListener) {
        // Runs on every global layout until both the container and the base image have a measured
        // width; returning early leaves the listener registered, so it retries after the image
        // loads.
        val containerW = hot_container.width
        val bgW = containers[0].width
        val bgH = containers[0].height
        if (containerW == 0 || bgW == 0) {
            return
        }
        // Shrinks hot_container to the base image's measured size, centred, so stickers stay over
        // the picture area; the listener is then removed so this happens only once.
        val lp = FrameLayout.LayoutParams(bgW, bgH)
        lp.gravity = Gravity.CENTER
        hot_container.layoutParams = lp
        hot_container.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    private fun createStickerContainer(imgPath: String?): StickerContainer {
        val container = StickerContainer(this)
        // Sticker-level delete goes through onClose using the list's selected index, so it removes
        // the pressed layer only when that layer is the selected one.
        container.stickerImageView.setOnSelectListener(object : IStickerOperation {
            override fun onSelect(tag: String) {
            }

            override fun onDelete() {
                // 联动删除
                adapter?.selectedIndex?.let { onClose(it) }
            }

        })
        // The bitmap loads asynchronously; StickerImageTarget sizes the sticker and calls
        // updateLayerOrder when it arrives, after the container has already been added to the view
        // tree.
        loadContainerImage(imgPath, container)
        return container
    }

    private fun createImageView(): TransformativeImageView {
        val iv = TransformativeImageView(this)
        iv.setMaxScaleFactor(1f)
        // FIT_XY is only the default; initHotContainer switches the base image to CENTER_INSIDE
        // after loading it.
        iv.scaleType = ScaleType.FIT_XY
        return iv
    }

    // 默认添加一个资源
    private fun initHotContainer() {
        // The base path goes in before the adapter is created, so row 0 always shows the original
        // picture.
        imagePaths.add(imagePath)
        val iv = createImageView()
        // With adjustViewBounds, the base view keeps the picture's aspect ratio and is capped at
        // 400 dp wide; this is the size that resizeHotContainer later copies.
        iv.maxWidth = DensityUtils.dp2px(400)
        iv.adjustViewBounds = true
        val lp = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER
        iv.layoutParams = lp
        ImageLoader.loadImage(this, imagePath, iv)
        iv.scaleType = ScaleType.CENTER_INSIDE
        containers.add(iv)
        hot_container.addView(iv)
        // The listener passes itself in so that resizeHotContainer can unregister it once the
        // sizes are known.
        hot_container.viewTreeObserver
                .addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        resizeHotContainer(this)
                    }
                })
        // 下方的资源列表
        val manager = LinearLayoutManager(this, RecyclerView.HORIZONTAL,
                false)
        recy_choose.layoutManager = manager
        adapter = PersonAdapter(imagePaths)
        recy_choose.adapter = adapter
        adapter?.setOnItemClickListener(this)
    }

    private fun loadContainerImage(imgPath: String?, container: StickerContainer) {
        val simpleTarget: CustomTarget<Bitmap> = StickerImageTarget(container, this)
        ImageLoader.loadBitmap(
                this,
                imgPath,
                simpleTarget)
    }

    /**
     * viewWidth is ignored; tapping add in the list only starts the permission and gallery flow.
     */
    override fun onAdd(viewWidth: Int) {
        requestCameraPermission()
    }

    private fun requestCameraPermission() {
        // Both camera and storage must be granted; one combined boolean decides between opening
        // the picker and showing the denied hint.
        RxPermissions(this).request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
            if (granted) {
                openAlbum()
            } else {
                showPermissionDeniedHint("照相、存储")
            }
        }
    }

    /**
     * 选择图片
     */
    private fun openAlbum() {
        val animationStyle = PictureWindowAnimationStyle()
        animationStyle.ofAllAnimation(com.luck.picture.lib.R.anim.picture_anim_up_in,
                com.luck.picture.lib.R.anim.picture_anim_down_out)
        // Single selection (selectionMode 1) with compression and no cropping; the result comes
        // back in onActivityResult under request code 188.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_WeChat_style)
                .isWeChatStyle(true)
                .isCamera(true)
                .isEnableCrop(false)
                .showCropFrame(false)
                .setPictureWindowAnimationStyle(animationStyle) //动画效果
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
                .compressSavePath(ImageSavePath.getSavePath()) //自定义拍照保存路径，
                .forResult(188)
    }

    override fun onClose(position: Int) {
        // Removes the same index from the view tree, containers and imagePaths so the three stay
        // aligned; the selection is cleared rather than moved to a neighbour.
        hot_container.removeView(containers[position])
        containers.removeAt(position)
        imagePaths.removeAt(position)
        adapter?.notifyItemRemoved(position)
        adapter?.clearSelected()
    }

    /**
     * The tapped layer goes to the front. If it was not already selected it gets
     * setControlsShown(true); every other layer, and a re-tapped selected one, gets
     * setAllShown(false).
     */
    override fun onSelect(position: Int) {
        if (containers.size == 0) return
        for (i in 0 until containers.size) {
            if (i != 0) { // 不控制第一项
                val curLayer = containers[i] as StickerContainer
                if (i == position) { // 是选中的图层
                    curLayer.bringToFront()
                    if (adapter!!.selectedIndex != position) {
                        curLayer.setControlsShown(true)
                        continue
                    }
                }
                curLayer.setAllShown(false)
            }
        }
        adapter?.toggleSelected(position)
    }

    private fun saveComposite() {
        // 所有不是原图的设置
        for (container in containers) {
            // The base image loses its border and the stickers lose their frames and controls, so
            // the snapshot shows only the pictures.
            if (container is TransformativeImageView) {
                container.setOpenBorder(false)
            } else {
                if (container is StickerContainer) {
                    container.setAllShown(false) // 隐藏外部扩
                }
            }
        }
        // The drawing cache is built from fl_body_root after the controls are hidden, written to a
        // file, then released before the upload starts.
        fl_body_root.invalidate()
        fl_body_root.isDrawingCacheEnabled = true
        fl_body_root.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        fl_body_root.buildDrawingCache()
        val bitmap = fl_body_root.drawingCache
        // A millisecond timestamp gives each save its own file name.
        val fileName = System.currentTimeMillis().toString() + ".jpeg"
        val imageDir = FileUtils.getImageDir(this)
        FileUtils.saveBitmap(imageDir.path, fileName, bitmap)
        fl_body_root.destroyDrawingCache()
        fl_body_root.isDrawingCacheEnabled = false
        // The empty type sends the uploaded result down the SaveStyleActivity branch of
        // requestSegmentation instead of into segmentation.
        compressAndUpload(imageDir.path + File.separator + fileName, "")
    }

    @Suppress("DEPRECATION")
    private fun compressAndUpload(imgPath: String, type: String) {
        // Logged-out users are sent to LoadingActivity, and nothing is compressed or uploaded.
        if (!UserManager.getInstance().isLogin) {
            openActivity(LoadingActivity::class.java)
            return
        }
        // ① 压缩
        val imageDir = FileUtils.getImageDir(this)
        // Luban leaves files under 100 KB uncompressed and writes its output to the app image
        // directory; the filter keeps empty paths and GIFs out of compression.
        Luban.with(this)
                .load(imgPath)
                .ignoreBy(100)
                .setTargetDir(imageDir.path)
                .filter { path ->
                    !TextUtils.isEmpty(path)
                            && !path.lowercase().endsWith(".gif") // 图片不等于GIF格式
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File?) { // ② s上传接口请求，返回链接地址
                        // A null file ends the flow here without an upload.
                        file?.let { requestSegmentation(it.path, type) }
                    }

                    override fun onError(e: Throwable) {
                        dismissLoading()
                    }
                }).launch()
    }

    private fun requestSegmentation(imgPath: String, type: String) {
        // Without an UploadManager instance the request stops silently.
        val uploadManager = UploadManager.getInstance() ?: return
        uploadManager.upload(type, imgPath)
        // The callback is registered right after the upload starts, and both handlers switch to
        // the UI thread before touching views.
        uploadManager.setCallback(object : UploadManager.UploadCallback {
            override fun onSuccess(url: String?) {
                runOnUiThread {
                    // An empty URL shows a toast and keeps the loading state as it is.
                    if (TextUtils.isEmpty(url)) {
                        showToast("图片异常，请重新添加")
                    } else {
                        dismissLoading()
                        // The type picks the follow-up: "bodySeg" requests segmentation of the
                        // URL, and anything else, such as the empty type from saveComposite, opens
                        // SaveStyleActivity with the URL under IMG_URL.
                        if ("bodySeg" == type) { // 人体分割
                            saveSegmentedImage(url)
                        } else {
                            val bundle = Bundle()
                            bundle.putString("IMG_URL", url)
                            openActivity(SaveStyleActivity::class.java, bundle)
                        }
                    }
                }
            }

            override fun onError(error: String) {
                runOnUiThread {
                    dismissLoading()
                    showToast(error)
                }
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showFaceResult(data: DealImageBean) {
        // Results that arrive after finish are dropped.
        if (isFinishing) return
        dismissLoading()
        runOnUiThread {
            // outUrl goes into imagePaths and a new container into containers in the same step,
            // keeping both lists the same length before the adapter refreshes.
            imagePaths.add(data.outUrl)
            val container = createStickerContainer(data.outUrl)
            containers.add(container)
            adapter?.notifyDataSetChanged()
            recy_choose.smoothScrollToPosition(containers.size)
            // Added last, the new sticker draws above the base image and the earlier stickers
            // until updateLayerOrder runs on bitmap load.
            hot_container.addView(container)
        }
    }

    @Suppress("ControlFlowWithEmptyBody")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 matches forResult in openAlbum; only the first picked image is used, and any failure
        // reading the result, such as an empty list, ends in a toast.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            try {
                val localImage = PictureSelector.obtainMultipleResult(data)
                val imagePath: String? = localImage[0].path
                // 上传到服务器
                if (imagePath != null) {
                    compressAndUpload(imagePath, bodyType)
                }
            } catch (ex: Exception) {
                showToast("图片异常，请重新上传")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in initView.
        presenter.detachView()
    }

}
