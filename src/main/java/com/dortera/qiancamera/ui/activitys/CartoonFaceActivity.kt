/*
 * Turns a local photo into a styled image chosen from five grid tiles and lets the user save the
 * result. readExtras takes the source path and initView shows it in both comparison views,
 * preselects tile 3, and attaches the tile listeners. Tiles 1, 2, 4 and 5 set styleCode and call
 * startStyleTransfer. The first transfer compresses the photo with Luban, uploads it through
 * UploadManager and keeps the remote URL in uploadedUrl. Later transfers send that cached URL
 * straight to FacePresenter.faceBody. showFaceResult stores the returned URL in outputUrl, and the
 * save button hands outputUrl to SaveStyleActivity. onDestroy detaches the presenter and clears
 * the upload callback.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import click.ClickGuard
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.PicCompareView
import com.dortera.qiancamera.utils.FileUtils
import app.presenter.FacePresenter
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import manager.UploadManager
import view.CartoonFaceView
import java.io.File
import java.util.Locale

/**
 * 漫画脸
 * 1. 选择风格类型
 * 2. 上传图片
 * 3. 展示结果
 */
class CartoonFaceActivity : BaseActivity(), CartoonFaceView, View.OnClickListener {

    /**
     * Local path of the source photo. It is null when no extras bundle arrives.
     */
    private var imagePath: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon
    }

    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.apply {
            // getString with a default returns "" when the key is absent. In that case imagePath
            // is "" rather than null, and the null checks elsewhere still pass.
            imagePath = getString("image_path", "")
        }
    }

    override fun initView() {
        facePresenter.attachView(this)
        // 顶部栏
        findViewCached<ImageView>(R.id.iv_left_icon)!!.apply {
            this.visibility = View.VISIBLE
            this.setImageResource(R.mipmap.ic_arrow_back)
            this.setOnClickListener { finishOnClick(it) }
        }

        findViewCached<TextView>(R.id.tv_title)!!.apply {
            this.setText("漫画脸")
        }

        findViewCached<TextView>(R.id.iv_right_text)!!.apply {
            this.visibility = View.VISIBLE
            this.text = "保存"
            this.setOnClickListener { saveStyle(it) }
        }

        // Both comparison views start with the same source image. This block runs for any non-null
        // path, including "".
        imagePath?.let { path ->
            findViewCached<PicCompareView>(R.id.iv_bg)!!.apply { setSimpleImage(path) }
            findViewCached<PicCompareView>(R.id.iv_bg2)!!.apply { setSimpleImage(path) }
        }

        // 默认选择第三项
        findViewCached<TextView>(R.id.iv_cartoon_grid1)!!.apply { this.isSelected = false }
        findViewCached<TextView>(R.id.iv_cartoon_grid2)!!.apply { this.isSelected = false }
        findViewCached<TextView>(R.id.iv_cartoon_grid3)!!.apply { this.isSelected = true }
        findViewCached<TextView>(R.id.iv_cartoon_grid4)!!.apply { this.isSelected = false }
        findViewCached<TextView>(R.id.iv_cartoon_grid5)!!.apply { this.isSelected = false }
        // Listeners are attached only after the initial selection state is set.
        setGridClickListeners()
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    private val facePresenter: FacePresenter by lazy { FacePresenter() }
    private var styleCode = "cartoon"
    /**
     * Holds either the local source path, set by tile 3, or the result URL from showFaceResult. It
     * stays "" until one of those happens, and saveStyle refuses to continue while it is empty.
     */
    private var outputUrl = ""
    /**
     * Remote URL of the uploaded compressed photo. Once it is set, later style taps skip
     * compression and upload.
     */
    private var uploadedUrl: String? = null
    override fun onClick(view: View?) {
        // Taps that ClickGuard.isFastClick flags are ignored before any style or selection state
        // changes.
        if (ClickGuard.isFastClick(view?.id)) return
        when (view?.id) {
            R.id.iv_cartoon_grid1 -> {
                styleCode = "3d"
                findViewCached<TextView>(R.id.iv_cartoon_grid1)!!.apply { this.isSelected = true }
                findViewCached<TextView>(R.id.iv_cartoon_grid2)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid3)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid4)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid5)!!.apply { this.isSelected = false }
            }
            R.id.iv_cartoon_grid2 -> {
                styleCode = "anime"
                findViewCached<TextView>(R.id.iv_cartoon_grid1)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid2)!!.apply { this.isSelected = true }
                findViewCached<TextView>(R.id.iv_cartoon_grid3)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid4)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid5)!!.apply { this.isSelected = false }
            }
            // Tile 3 shows the source image again and makes the local path the saveable output. It
            // then returns early, so no compression, upload or faceBody request happens.
            R.id.iv_cartoon_grid3 -> {
                imagePath?.run {
                    findViewCached<PicCompareView>(R.id.iv_bg)!!.apply { setSimpleImage(this@run) }
                    outputUrl = this
                }
                findViewCached<TextView>(R.id.iv_cartoon_grid1)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid2)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid3)!!.apply { this.isSelected = true }
                findViewCached<TextView>(R.id.iv_cartoon_grid4)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid5)!!.apply { this.isSelected = false }
                return
            }
            R.id.iv_cartoon_grid4 -> {
                styleCode = "handdrawn"
                findViewCached<TextView>(R.id.iv_cartoon_grid1)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid2)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid3)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid4)!!.apply { this.isSelected = true }
                findViewCached<TextView>(R.id.iv_cartoon_grid5)!!.apply { this.isSelected = false }
            }
            R.id.iv_cartoon_grid5 -> {
                styleCode = "artstyle"
                findViewCached<TextView>(R.id.iv_cartoon_grid1)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid2)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid3)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid4)!!.apply { this.isSelected = false }
                findViewCached<TextView>(R.id.iv_cartoon_grid5)!!.apply { this.isSelected = true }
            }
            else -> return
        }
        // Reached only by tiles 1, 2, 4 and 5, because tile 3 and unknown ids return earlier.
        startStyleTransfer()
    }

    /**
     * Shows the loading indicator, then either starts the compress-and-upload chain (while
     * uploadedUrl is null) or requests the style directly with the cached URL.
     */
    private fun startStyleTransfer() {
        showLoading("加载中...")
        imagePath?.apply {
            if (uploadedUrl == null) {
                compressImage(this, styleCode)
            } else {
                facePresenter.faceBody(styleCode, uploadedUrl!!)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        facePresenter.detachView()
        // uploadFile registers this activity as the callback on the instance from
        // UploadManager.getInstance(). Setting it to null here stops later upload results from
        // reaching this activity.
        UploadManager.getInstance()?.setCallback(null)
    }

    override fun showFaceResult(data: DealImageBean) {
        if (isFinishing) return
        // The left side of the comparison is the uploaded source URL. If uploadedUrl is null
        // nothing is drawn, but outputUrl is still updated.
        outputUrl = data.outUrl
        uploadedUrl?.run {
            findViewCached<PicCompareView>(R.id.iv_bg)!!.apply { setImageUrl(this@run, outputUrl) }
        }
    }

    private fun setGridClickListeners() {
        findViewCached<TextView>(R.id.iv_cartoon_grid1)!!.apply { this.setOnClickListener(this@CartoonFaceActivity) }
        findViewCached<TextView>(R.id.iv_cartoon_grid2)!!.apply { this.setOnClickListener(this@CartoonFaceActivity) }
        findViewCached<TextView>(R.id.iv_cartoon_grid3)!!.apply { this.setOnClickListener(this@CartoonFaceActivity) }
        findViewCached<TextView>(R.id.iv_cartoon_grid4)!!.apply { this.setOnClickListener(this@CartoonFaceActivity) }
        findViewCached<TextView>(R.id.iv_cartoon_grid5)!!.apply { this.setOnClickListener(this@CartoonFaceActivity) }
    }

    private fun finishOnClick(view: View) {
        finish()
    }

    /**
     * 跳转保存页面
     */
    private fun saveStyle(view: View) {
        // Right after the screen opens, tile 3 looks selected but outputUrl is still "". Save
        // therefore shows this prompt until a tile is tapped.
        if (TextUtils.isEmpty(outputUrl)) {
            showToast("请选择漫画脸风格")
            return
        }
        Bundle().also {
            // SaveStyleActivity receives under IMG_URL either a local file path or a remote result
            // URL, depending on the last tile chosen.
            it.putString("IMG_URL", outputUrl)
            openActivity(SaveStyleActivity::class.java, it)
        }
    }

    /**
     * 压缩文件
     * @param imageSourcePath String 源文件
     * @param styleCode String 动漫风格
     */
    private fun compressImage(imageSourcePath: String, styleCode: String) {
        // Compressed copies are written to the directory returned by FileUtils.getImageDir.
        val saveFile: File = FileUtils.getImageDir(this)

        // ignoreBy(100) sets Luban's size threshold in kilobytes. The filter rejects empty paths
        // and any path containing ".gif" in any letter case, so those sources are not compressed.
        Luban.with(this).load(imageSourcePath).ignoreBy(100)
            .setTargetDir(saveFile.path).filter { path ->
                (!TextUtils.isEmpty(path) &&
                        !path.lowercase(Locale.ROOT).contains(".gif"))
            }.setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File?) {
                    if (file != null) {
                        // The styleCode passed here is captured when compression starts. The later
                        // faceBody call reads the activity field instead.
                        uploadFile(file.path, styleCode)
                    }
                }

                // A compression failure only hides the loading indicator. uploadedUrl stays null,
                // so the next style tap retries the whole chain.
                override fun onError(e: Throwable?) {
                    dismissLoading()
                }
            }).launch()
    }

    /**
     * 上传文件
     * @param imagePath String
     * @param styleCode String
     */
    private fun uploadFile(imagePath: String, styleCode: String) {
        val uploadManager = UploadManager.getInstance()
        uploadManager?.run {
            upload(styleCode, imagePath)
            // setCallback replaces whatever callback the shared instance held before, so each
            // upload reports only to the latest registration.
            setCallback(object : UploadManager.UploadCallback {
                override fun onSuccess(url: String?) {
                    // Both callback results are handled inside runOnUiThread, so loading, toast
                    // and presenter calls happen on the main thread.
                    this@CartoonFaceActivity.runOnUiThread {
                        // An empty URL is treated as a bad image. uploadedUrl stays null, so
                        // the next style tap runs compression and upload again.
                        if (TextUtils.isEmpty(url)) {
                            dismissLoading()
                            showToast("图片异常，请重新添加")
                            return@runOnUiThread
                        }
                        uploadedUrl = url
                        // This call uses the activity's current styleCode, not the uploadFile
                        // parameter. If the user taps style 2 and then style 4 during the upload,
                        // style 4 is requested.
                        facePresenter.faceBody(this@CartoonFaceActivity.styleCode, uploadedUrl!!)
                    }
                }

                // An upload error shows the message from UploadManager and leaves uploadedUrl
                // null, so a later tap uploads again.
                override fun onError(errorInfo: String) {
                    this@CartoonFaceActivity.runOnUiThread {
                        dismissLoading()
                        showToast(errorInfo)
                    }
                }
            })
        }
    }

    // 缓存已查找过的控件
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Same lookup cache as the other activities: found views are reused, and ids that resolve to
     * null are looked up again on each call.
     */
    @Suppress("UNCHECKED_CAST")
    public fun <T : View> findViewCached(viewResId: Int): T? {
        return viewCache.getOrPut(viewResId) {
            findViewById(viewResId)
        } as T?
    }
}
