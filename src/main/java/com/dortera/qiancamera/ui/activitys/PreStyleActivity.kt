/*
 * Runs one image-processing style on a photo passed in the extras and hands the result to
 * SaveStyleActivity. readExtras sets styleType, photoPath and hotStyleImg, and initView uses
 * styleType to pick a layout and start work. saveResult compresses the chosen image with Luban and
 * uploads it through UploadManager. The upload callback then either opens SaveStyleActivity
 * (bodySeg) or asks FacePresenter to transform the uploaded path. The presenter answers through
 * showFaceResult, which shows a sticker or a before/after view, or caches an age result. In the
 * age styles a paged grid of cells decides which age is requested, and cacheData keeps each cell's
 * result so it is fetched once.
 */
package com.dortera.qiancamera.ui.activitys

import app.adapter.GridAdapter
import adapter.ViewPagerAdapter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import androidx.viewpager.widget.ViewPager
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.mvp.model.GridBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.StickerContainer
import com.dortera.qiancamera.ui.widgets.stickerview.IStickerOperation
import com.dortera.qiancamera.utils.FileUtils
import view.CartoonFaceView
import image.ImageLoader
import java.io.File
import kotlin.math.ceil
import kotlinx.android.synthetic.main.activity_prestyle.*
import app.presenter.FacePresenter
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import manager.UploadManager

/**
 * Implements CartoonFaceView so FacePresenter, attached in initView and detached in onDestroy, can
 * deliver its results to showFaceResult.
 */
class PreStyleActivity : BaseActivity(), CartoonFaceView {

    /**
     * Global index into gridData of the tapped cell: the page-local position plus 5 for each
     * earlier page. For example, position 1 on page 1 gives 6, the age-80 cell.
     */
    private var selectedPosition = 0

    // The cell whose age is being processed: its result is cached there, whichever cell is
    // selected when it arrives.
    private var processingPosition = 0

    /**
     * Current ViewPager page, kept by onPageSelected; it is needed because the click listener only
     * receives a page-local position.
     */
    private var pageIndex = 0

    /**
     * Chooses the branch in initView, showFaceResult, saveResult and the upload callback; this
     * default survives only when readExtras gets a null bundle.
     */
    private var styleType = "bodySeg"

    private val preStylePresenter: FacePresenter by lazy { FacePresenter() }

    /**
     * Filled only in the age modes: cell 0 is the original photo and cells 1 to 6 are the ages 10
     * to 80.
     */
    private val gridData: ArrayList<GridBean> by lazy { ArrayList() }

    /**
     * Maps a cell index to its result URL, or at index 0 to the original path; an empty string and
     * a missing key both count as not yet processed.
     */
    private val cacheData: HashMap<Any, String> by lazy { HashMap() }

    /**
     * In bodySeg this holds the background image from the extras; in image_color and image_clarity
     * it is overwritten with the processed URL, which saveResult then forwards.
     */
    private var hotStyleImg: String? = null

    private var photoPath: String? = null

    /**
     * Builds one GridView page per five cells and gives them to the ViewPager; with 7 cells,
     * ceil(7/5) gives 2 pages, the second holding the last two cells.
     */
    private fun initGridPager() {
        vp_grid.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(this)
        val pageSize = ceil(gridData.size * 1.0 / 5).toInt()
        val viewList = arrayListOf<View>()
        for (i in 0 until pageSize) {
            val pageView: View = inflater.inflate(R.layout.item_pre_style_gv, vp_grid, false)
            pageView.apply {
                val gridView = this as GridView
                gridView.numColumns = 5
                gridView.adapter = GridAdapter(this@PreStyleActivity, gridData, i, 5)
                viewList.add(this)
                gridView.setOnItemClickListener { _, _, position, _ ->
                    selectedPosition = position + 5 * pageIndex
                    (gridView.adapter as GridAdapter).selectItem(selectedPosition)
                    // An uncached cell starts processing; a cached one, including cell 0 with the
                    // original photo, is shown at once without a request.
                    if (cacheData[selectedPosition].isNullOrEmpty()) {
                        saveResult()
                    } else {
                        cacheData[selectedPosition]?.let { iv_pre_view.setSimpleImage(it) }
                    }
                }
            }
        }
        vp_grid.adapter = ViewPagerAdapter(viewList)
        // pageIndex must follow the visible page before any tap, or selectedPosition would point
        // at a cell on another page.
        vp_grid.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                pageIndex = position
            }
        })
    }

    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        // With a null bundle all three fields keep their defaults: bodySeg and null paths.
        if (bundle != null) {
            // Missing keys yield "" rather than null; an empty style matches no branch in
            // initView.
            styleType = bundle.getString("STYLE_TYPE", "")
            hotStyleImg = bundle.getString("HOT_STYLE_IMG", "")
            photoPath = bundle.getString("PHOTO_PATH", "")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_prestyle

    override fun isToolbarEnabled(): Boolean = false

    override fun initView() {
        // The presenter is attached first, because several branches below start requests whose
        // results come back through it.
        preStylePresenter.attachView(this)
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener { finish() }
        iv_right_text.visibility = View.VISIBLE
        iv_right_text.text = "保存"
        // Saving either forwards a result already in hand or starts processing, depending on
        // styleType and the cache.
        iv_right_text.setOnClickListener { saveResult() }
        when (styleType) {
            "bodySeg" -> {
                hot_container.visibility = View.VISIBLE
                sample_container.visibility = View.GONE
                // In bodySeg the original photo goes straight to the presenter, without
                // compression or upload; the result arrives in showFaceResult as a sticker.
                photoPath?.let { preStylePresenter.faceBodyDefault("bodySeg", it) }
                if (hotStyleImg == null) return
                ImageLoader.loadImage(this, hotStyleImg!!, iv_bg)
                // post waits until iv_bg has been laid out, so hot_container copies its measured
                // size instead of 0, and the later snapshot matches the background.
                iv_bg.post {
                    hot_container.layoutParams.apply {
                        width = iv_bg.width
                        height = iv_bg.height
                        hot_container.layoutParams = this
                    }
                }
            }
            "image_color" -> {
                hot_container.visibility = View.GONE
                sample_container.visibility = View.VISIBLE
                tv_title.text = "黑白照片上色"
                if (photoPath == null) {
                    saveResult()
                    return
                }
                iv_pre_view.setSimpleImage(photoPath!!)
                // Processing starts as soon as the screen opens. Unless the extras supplied a
                // non-empty HOT_STYLE_IMG, saveResult compresses and uploads photoPath rather than
                // forwarding.
                saveResult()
            }
            "image_clarity" -> {
                hot_container.visibility = View.GONE
                sample_container.visibility = View.VISIBLE
                tv_title.text = "老照片修复"
                if (photoPath == null) {
                    saveResult()
                    return
                }
                iv_pre_view.setSimpleImage(photoPath!!)
                saveResult()
            }
            "changeToYoung", "changeToOld" -> {
                hot_container.visibility = View.GONE
                sample_container.visibility = View.VISIBLE
                tv_title.text = "变老变年轻"
                gridData.add(GridBean(photoPath, 0, true))
                gridData.add(GridBean(R.mipmap.ic_age_10, 10, false))
                gridData.add(GridBean(R.mipmap.ic_age_20, 20, false))
                gridData.add(GridBean(R.mipmap.ic_age_30, 30, false))
                gridData.add(GridBean(R.mipmap.ic_age_60, 60, false))
                gridData.add(GridBean(R.mipmap.ic_age_70, 70, false))
                gridData.add(GridBean(R.mipmap.ic_age_80, 80, false))
                // initGridPager must run after all seven cells are added, because the page count
                // is taken from gridData.size.
                initGridPager()
                // Cells 1 to 6 start empty, which the click handler and saveResult read as
                // unprocessed.
                cacheData[1] = ""
                cacheData[2] = ""
                cacheData[3] = ""
                cacheData[4] = ""
                cacheData[5] = ""
                cacheData[6] = ""
                if (photoPath != null) {
                    // Index 0 holds the original path, used in showFaceResult as the "before"
                    // image beside each age result.
                    cacheData[0] = photoPath!!
                    iv_pre_view.setSimpleImage(photoPath!!)
                }
            }
        }
    }

    override fun showFaceResult(data: DealImageBean) {
        // A result that arrives while the activity is finishing is dropped, so no views are
        // touched.
        if (isFinishing) return
        when (styleType) {
            "bodySeg" -> {
                // A new StickerContainer is made for each result and kept in the field, so
                // saveResult can call setAllShown(false) on it before the snapshot.
                stickerContainer = StickerContainer(this)
                val stickerImageView = stickerContainer!!.stickerImageView
                stickerImageView.setOnSelectListener(object : IStickerOperation {

                    override fun onDelete() {
                        // Deleting the sticker closes the whole screen.
                        finish()
                    }

                    override fun onSelect(tag: String) {}

                })
                hot_container.addView(stickerContainer)
                ImageLoader.loadBitmap(
                    this,
                    data.outUrl,
                    object : CustomTarget<Bitmap>() {

                        override fun onLoadCleared(placeholder: Drawable?) {}

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The sticker view is sized from the bitmap's aspect ratio before the
                            // bitmap is set; for example, a 600×800 bitmap gives 0.75.
                            val ratio = resource.width.toFloat() / resource.height
                            stickerImageView.changeSelfLp(ratio)
                            stickerContainer!!.setImageBitmap(resource)
                        }

                    }
                )
            }
            "image_color", "image_clarity" -> {
                if (photoPath == null) return
                // Shows the original path beside the result URL.
                iv_pre_view.setImageUrl(photoPath!!, data.outUrl)
                hotStyleImg = data.outUrl
            }
            "changeToYoung", "changeToOld" -> {
                // The result is cached under the cell it was requested for, so a later tap on that
                // cell reuses it; it is shown only while that cell is still selected.
                if (processingPosition == selectedPosition) cacheData[0]?.let { iv_pre_view.setImageUrl(it, data.outUrl) }
                cacheData[processingPosition] = data.outUrl
            }
            else -> {
                val bundle = Bundle()
                bundle.apply {
                    putString("IMG_URL", data.outUrl)
                    putString("STYLE_TYPE", styleType)
                }
                openActivity(SaveStyleActivity::class.java, bundle)
            }
        }
    }

    private var stickerContainer: StickerContainer? = null

    /**
     * Either forwards a result already available to SaveStyleActivity, or picks the image to
     * process and starts compression. processingPosition is recorded just before that start, so
     * the later result is cached under the right cell.
     */
    fun saveResult() {
        val imgPath: String
        if (styleType == "bodySeg") {
            showLoading("加载中...")
            stickerContainer?.setAllShown(false)
            // The merged picture is hot_container's drawing cache, meaning the background plus the
            // sticker as currently drawn.
            val mergeBitmap = hot_container.run {
                isDrawingCacheEnabled = true
                drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
                buildDrawingCache()
                drawingCache
            }
            // A millisecond timestamp gives each save its own file name, unless two saves fall in
            // the same millisecond; the full path is rebuilt from the directory and the name for
            // compression.
            val name = "${System.currentTimeMillis()}.jpeg"
            val localPath = FileUtils.getImageDir(this)
            FileUtils.saveBitmap(localPath.path, name, mergeBitmap)
            imgPath = "${localPath.path}${File.separator}$name"
        } else {
            // In the age modes a cached cell, including cell 0 with the original path, is
            // forwarded as it is, without a new request.
            if ((styleType == "changeToOld" || styleType == "changeToYoung") && !cacheData[selectedPosition].isNullOrEmpty()) {
                val bundle = Bundle()
                bundle.apply {
                    putString("IMG_URL", cacheData[selectedPosition])
                    putString("STYLE_TYPE", styleType)
                }
                openActivity(SaveStyleActivity::class.java, bundle)
                return
            }
            // In these modes hotStyleImg holds the processed URL set in showFaceResult, so
            // saving after processing forwards it instead of processing again.
            if ((styleType == "image_color" || styleType == "image_clarity") && !hotStyleImg.isNullOrEmpty()) {
                val bundle = Bundle()
                bundle.apply {
                    putString("IMG_URL", hotStyleImg)
                    putString("STYLE_TYPE", styleType)
                }
                openActivity(SaveStyleActivity::class.java, bundle)
                return
            }
            // Every other case processes the original photo.
            imgPath = photoPath!!
        }
        // Set only when a request actually starts; forwarded results return early and leave the
        // previous value.
        processingPosition = selectedPosition
        compressAndSave(imgPath, styleType)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenter and setting the upload callback to null keep results that arrive
        // after destruction from reaching this activity.
        preStylePresenter.detachView()
        UploadManager.getInstance()?.setCallback(null)
    }

    /**
     * 压缩图片后请求处理
     */
    private fun compressAndSave(fromPath: String, style: String) {
        val localPath = FileUtils.getImageDir(this)
        // Compressed copies go into the same image directory as the bodySeg snapshots. Luban
        // leaves files under 100 KB uncompressed, and the filter passes only non-empty paths that
        // do not end in .gif.
        Luban.with(this).load(fromPath).ignoreBy(100).setTargetDir(localPath.path)
            .filter { path -> !TextUtils.isEmpty(path) && path.lowercase().endsWith(".gif").not() }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(compressedFile: File?) {
                    // A null file starts no request.
                    if (compressedFile != null) requestImageProcessing(
                        compressedFile.path,
                        style
                    )
                }

                override fun onError(e: Throwable) {
                    // On a compression error only the loading dialog is dismissed; no upload is
                    // made.
                    dismissLoading()
                }
            }).launch()
    }

    /**
     * 请求图片处理结果
     */
    private fun requestImageProcessing(path: String, style: String) {
        // Starts the upload, then registers the callback. The callback reads styleType and
        // processingPosition when it fires, not when the upload began.
        UploadManager.getInstance()?.apply {
            upload(style, path)
            setCallback(object : UploadManager.UploadCallback {
                override fun onSuccess(path: String?) {
                    runOnUiThread {
                        // An empty returned path counts as a failed upload.
                        if (TextUtils.isEmpty(path)) {
                            dismissLoading()
                            showToast("图片异常，请重新添加")
                            return@runOnUiThread
                        }
                        when (styleType) {
                            "bodySeg" -> {
                                // For bodySeg the upload is the final step: the uploaded path
                                // itself is the result sent to SaveStyleActivity.
                                dismissLoading()
                                val bundle = Bundle()
                                bundle.apply {
                                    putString("IMG_URL", path)
                                    putString("STYLE_TYPE", styleType)
                                }
                                openActivity(SaveStyleActivity::class.java, bundle)
                            }
                            "image_color", "image_clarity" -> {
                                // The uploaded path is the input for the presenter, whose result
                                // comes back through showFaceResult.
                                preStylePresenter.faceBodyDefault(styleType, path!!)
                            }
                            "changeToYoung", "changeToOld" -> {
                                // The requested cell's title is the age passed to the age transform.
                                val title = gridData[processingPosition].title
                                preStylePresenter.faceBodyWithAge(styleType, title, path!!)
                            }
                        }
                    }
                }

                override fun onError(error: String) {
                    // Upload errors dismiss the loading dialog and show the error text as a toast
                    // on the UI thread.
                    runOnUiThread {
                        dismissLoading()
                        showToast(error)
                    }
                }

            })
        }
    }

}
