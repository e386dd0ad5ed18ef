/*
 * Runs a back-camera screen that turns a photo, taken live or picked from the gallery, into an
 * image for a scan or translation screen. Camera and storage permissions are requested first. Once
 * they are granted, a CameraX provider is fetched asynchronously and binds a preview and an
 * ImageCapture use case to this activity's lifecycle. imageType comes from the launch extras and
 * can be toggled by the card-switch button; it sets the framing hint and the route each image
 * takes. Camera shots are cropped, rotated or compressed, gallery picks return through
 * onActivityResult, and translation images are uploaded before TranslateActivity opens. The
 * provider future and the single-thread executor are shared state that later clicks check before
 * capturing and that onDestroy releases.
 */
package com.dortera.qiancamera.ui.activitys

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import com.google.common.util.concurrent.ListenableFuture
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.thread.PictureThreadUtils
import com.luck.picture.lib.PictureSelector
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.common.ScanConstant
import com.dortera.qiancamera.common.TransConstant
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.DateUtils
import com.dortera.qiancamera.utils.FileUtils
import com.dortera.qiancamera.utils.ImageSavePath
import com.dortera.qiancamera.utils.ImageUtils
import com.dortera.qiancamera.utils.LogUtils
import com.yalantis.ucrop.UCrop

import click.ClickGuard

import com.luck.picture.lib.tools.SdkVersionUtils

import java.io.File
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.fragment_main_camera.*

import manager.UploadManager

class CameraActivity : BaseActivity(), View.OnClickListener {
    /**
     * 摄像头
     */
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null
    /**
     * Built once in bindCamera and reused on any later bind. It stays null until the provider
     * future completes, so a takePicture call through ?. before then does nothing.
     */
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    /**
     * Single-thread executor on which CameraX delivers the saved-image callback. Code run there
     * switches to the main thread with runOnUiThread before it touches dialogs, views or
     * activities.
     */
    private var cameraExecutor: ExecutorService? = null

    /**
     * 动画
     */
    private var windowAnimationStyle: PictureWindowAnimationStyle? = null

    /**
     * 裁剪
     */
    private var cropConfig: PictureParameterStyle? = null
    /**
     * Colours for the crop screen opened after a camera shot, built by initCropStyle.
     */
    private var cropParameterStyle: PictureCropParameterStyle? = null

    /**
     * 类型
     */
    private var imageType: String? = null
    private var previousType: String? = null
    /**
     * Remote path reported by UploadManager on success, handed to TranslateActivity.
     */
    private var ossPath: String? = null
    /**
     * Local file that uploadImage sends. It is force-unwrapped there, so each caller assigns it
     * before calling uploadImage.
     */
    private var imagePath: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_camera
    }

    override fun isToolbarEnabled(): Boolean {
        return true
    }

    /**
     * IMAGE_TYPE falls back to advanced_general when the key is absent. With a null bundle
     * imageType stays null: updateCardHint then matches no branch, and captures take the crop
     * route.
     */
    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        if (bundle != null) {
            imageType = bundle.getString("IMAGE_TYPE", ScanConstant.advanced_general.name)
        }
    }

    /**
     * The permission result arrives asynchronously, so camera binding can finish after the styles,
     * listeners and hint below are set up.
     */
    override fun initView() {
        requestCameraPermission()
        windowAnimationStyle = PictureWindowAnimationStyle().apply {
            ofAllAnimation(com.luck.picture.lib.R.anim.picture_anim_up_in, com.luck.picture.lib.R.anim.picture_anim_down_out)
        }
        initCropStyle()
        initListeners()
        updateCardHint()
    }

    /**
     * 绑定摄像头
     */
    private fun bindCamera(cameraProvider: ProcessCameraProvider) {
        // Runs on the main executor once the provider future completes. It selects the back lens,
        // feeds the preview into previewView and binds both use cases with this activity as
        // lifecycle owner, so the camera follows the activity's start and stop.
        val preview = Preview.Builder().build()
        val cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        if (null == imageCapture) {
            imageCapture = ImageCapture.Builder()
                .setTargetAspectRatio(0)
                .setFlashMode(0)
                .setCaptureMode(1)
                .build()
        }
        camera = cameraProvider.bindToLifecycle(
            this, cameraSelector, imageCapture, preview
        )
    }

    /**
     * 获取照相和存储的权限
     */
    private fun requestCameraPermission() {
        // The provider is initialised only while the future or the executor is still missing, so a
        // repeated grant creates no second executor or listener. On denial a hint names the camera
        // and storage permissions.
        RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
                if (granted) {
                    if (null == cameraProviderFuture || null == cameraExecutor) {
                        initCameraProvider()
                    }
                } else {
                    showPermissionDeniedHint("照相、存储")
                }
            }
    }

    /**
     * 裁剪风格
     */
    private fun initCropStyle() {
        // cropConfig is a default PictureParameterStyle, and only its status-bar font flag is read
        // here. The title bar and status bar use the gray resource, the toolbar a fixed hex colour
        // and the title white.
        cropConfig = PictureParameterStyle()
        val cropTitleBarBackgroundColor = ContextCompat.getColor(this, R.color.gray)
        val cropStatusBarColorPrimaryDark = ContextCompat.getColor(this, R.color.gray)
        val cropToolbarBarColor = Color.parseColor("#393a3e")
        val cropTitleColor = ContextCompat.getColor(this, R.color.white)

        cropParameterStyle = PictureCropParameterStyle(
            cropTitleBarBackgroundColor,
            cropStatusBarColorPrimaryDark,
            cropToolbarBarColor,
            cropTitleColor,
            cropConfig!!.isChangeStatusBarFontColor
        )
    }

    /**
     * 初始化相机
     */
    private fun initCameraProvider() {
        // Each resource is created only if it is null, so a repeat call leaves existing ones in
        // place. The listener runs on the main executor after the future completes, so get()
        // returns without waiting, and the result is passed to bindCamera.
        if (null == cameraExecutor) {
            cameraExecutor = Executors.newSingleThreadExecutor()
        }
        if (null == cameraProviderFuture) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(context)
            cameraProviderFuture!!.addListener({
                val cameraProvider = cameraProviderFuture!!.get()
                bindCamera(cameraProvider)
            }, ContextCompat.getMainExecutor(context))
        }
    }

    /**
     * 更换扫描字样
     */
    private fun updateCardHint() {
        // Sets the frame shape on srv and the hint text on atv for the current imageType. Only
        // vehicle_license_front and idcard_front reveal tv_card_switch. Types with no branch here,
        // such as vehicle_license_back, idcard_back, id_photo or null, leave the layout's defaults
        // in place.
        when (imageType) {
            ScanConstant.vehicle_license_front.name -> {
                tv_card_switch.visibility = View.VISIBLE
                tv_card_switch.text = "切换到副页"
                srv.setIsSquare(false)
                atv.text = getString(R.string.scan_toast_normal)
            }
            ScanConstant.driving_license.name, ScanConstant.bankcard.name -> {
                srv.setIsSquare(false)
                atv.text = getString(R.string.scan_toast_normal)
            }
            ScanConstant.idcard_front.name -> {
                tv_card_switch.visibility = View.VISIBLE
                tv_card_switch.text = "切换到国徽页"
                srv.setIsSquare(false)
                atv.text = getString(R.string.scan_toast_normal)
            }

            // Text-style types and QR codes get a square frame with the normal hint.
            ScanConstant.general_basic.name ,
            TransConstant.translation.name ,
            ScanConstant.handwriting.name,
            ScanConstant.qrcode.name -> {
                srv.setIsSquare(true)
                atv.text = getString(R.string.scan_toast_normal)
            }
            // Plant and animal recognition keep a non-square frame and use the universal hint
            // text.
            ScanConstant.plant.name ,
            ScanConstant.animal.name -> {
                srv.setIsSquare(false)
                atv.text = getString(R.string.scan_toast_universal)
            }
            ScanConstant.vat_invoice.name -> {
                srv.setIsSquare(false)
                atv.text = getString(R.string.scan_toast_invoice)
            }
            ScanConstant.advanced_general.name -> {
                srv.setIsSquare(true)
                atv.text = getString(R.string.scan_toast_normal)
            }
        }
    }

    /**
     * Back finishes directly, without the fast-click filter that onClick applies to the other
     * buttons.
     */
    private fun initListeners() {
        iv_back.setOnClickListener { finish() }
        tv_record.setOnClickListener(this)
        tv_take_photo.setOnClickListener(this)
        tv_album.setOnClickListener(this)
        tv_card_switch.setOnClickListener(this)
    }

    /**
     * Wraps the path in a LocalMedia and compresses it with Luban on an IO thread through
     * PictureThreadUtils. Translation images are then uploaded, and the loader stays up until
     * uploadImage reports back. Every other type opens ScanActivity with the compressed path and
     * the type. A failure only hides the loader.
     */
    private fun compressAndNavigate(localPath: String) {
        val media = LocalMedia(localPath, 0, false, 1, 0, PictureMimeType.ofImage())
        media.setRealPath(localPath)
        // On Android Q and later the same path is also stored as the media's Android Q path.
        if (SdkVersionUtils.checkedAndroid_Q()) {
            media.setAndroidQToPath(localPath)
        }
        // The loader is posted to the UI thread because callers such as the capture callback may
        // not be on it.
        runOnUiThread {
            showLoading("加载中...")
        }
        // The IMG_CMP_ prefix keeps compressed copies apart from raw captures, which are named
        // from DateUtils.format alone.
        val newFileName: String = com.luck.picture.lib.tools.DateUtils.getCreateFileName("IMG_CMP_") + ".jpeg"
        PictureThreadUtils.executeByIo(object :
            PictureThreadUtils.SimpleTask<List<File>>() {
            override fun onFail(e: Throwable?) {
                super.onFail(e)
                hideLoading()
            }

            override fun doInBackground(): List<File> {
                // get() compresses synchronously, which is why it runs in doInBackground and not
                // on the caller's thread.
                return Luban.with(context)
                    .loadMediaData(listOf(media))
                    .ignoreBy(200)
                    .setFocusAlpha(false)
                    .setCompressQuality(80)
                    .setTargetDir(null)
                    .isCamera(false)
                    .setNewCompressFileName(newFileName)
                    .get()
            }

            // Exactly one media is loaded, so result[0] is the single compressed file.
            override fun onSuccess(result: List<File>) {
                val bundle = Bundle()
                bundle.putString("image_path", result[0].path)
                bundle.putString("image_type", imageType)
                if(imageType == TransConstant.translation.name){
                    imagePath = result[0].path
                    showLoading("加载中...")
                    uploadImage()
                }else{
                    hideLoading()
                    openActivity(ScanActivity::class.java, bundle)
                }
            }
        })
    }

    /**
     * Handles the two results this activity asks for. Code 188 comes from the gallery picker in
     * the album branch, and code 1 from the crop screen opened after a camera shot. Crop errors
     * are matched by result code alone, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    188 -> {
                        // The picker runs in single-selection mode, so only the first item is
                        // read. It was already compressed by the picker, so it is routed without
                        // compressAndNavigate.
                        val localMedia = PictureSelector.obtainMultipleResult(data)[0]
                        val bundle = Bundle()
                        bundle.putString("image_path", localMedia.path)
                        bundle.putString("image_type", imageType)
                        if(imageType == TransConstant.translation.name){
                            showLoading("加载中...")
                            imagePath = localMedia.path
                            uploadImage()
                        }else{
                            openActivity(ScanActivity::class.java, bundle)
                        }
                    }
                    1 -> {
                        if (data != null) {
                            val output = UCrop.getOutput(data)
                            val path = output?.path
                            // When UCrop gives no output Uri, path is null and the !! throws.
                            compressAndNavigate(path!!)
                        }
                    }
                }
            }
            UCrop.RESULT_ERROR -> {
                showToast("裁剪失败，请再试一下")
            }
        }
    }

    /**
     * ClickGuard drops rapid repeat taps before any branch runs.
     */
    override fun onClick(v: View?) {
        if(ClickGuard.isFastClick(v)){
            return
        }
        when (v?.id) {
            R.id.tv_record -> openActivity(RecordActivity::class.java)
            // Swaps imageType between the two sides of a vehicle licence or ID card and updates
            // the button text, so the next capture uses the new type. Other types leave imageType
            // unchanged.
            R.id.tv_card_switch -> {
                when (imageType) {
                    ScanConstant.vehicle_license_front.name -> {
                        imageType = ScanConstant.vehicle_license_back.name
                        tv_card_switch.text = "切换到主页"
                    }
                    ScanConstant.vehicle_license_back.name -> {
                        imageType = ScanConstant.vehicle_license_front.name
                        tv_card_switch.text = "切换到副页"
                    }
                    ScanConstant.idcard_front.name -> {
                        imageType = ScanConstant.idcard_back.name
                        tv_card_switch.text = "切换到人像面"
                    }
                    ScanConstant.idcard_back.name -> {
                        imageType = ScanConstant.idcard_front.name
                        tv_card_switch.text = "切换到国徽面"
                    }
                }
                previousType = imageType
            }
            R.id.tv_album -> {
                // Permission is checked again on every tap. If camera setup never ran, it is
                // started and a retry message is shown, and the gallery still opens.
                RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
                        if (granted) {
                            if (null == cameraProviderFuture || null == cameraExecutor) {
                                initCameraProvider()
                                showToast("出了点小差错儿~ 请再试一边")
                            }
                            // Cropping is off for id_photo and translation, so those images arrive
                            // uncropped. Every other type, null included, gets the crop frame,
                            // grid and rotation tools.
                            val isCrop =  imageType != ScanConstant.id_photo.name && imageType != TransConstant.translation.name
                            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                                .theme(R.style.picture_WeChat_style)
                                .isWeChatStyle(true)
                                .isCamera(false)
                                .isEnableCrop(isCrop)
                                .showCropFrame(isCrop)
                                .setPictureWindowAnimationStyle(windowAnimationStyle)
                                .compressQuality(80)
                                .isCompress(true)
                                .showCropGrid(isCrop)
                                .isOpenClickSound(false)
                                .rotateEnabled(isCrop)

                                .withAspectRatio(2, 4)
                                .freeStyleCropEnabled(true)
                                .circleDimmedLayer(false)
                                .minimumCompressSize(200)
                                .cutOutQuality(60)
                                .synOrAsy(true)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .selectionMode(PictureConfig.SINGLE)
                                .compressSavePath(ImageSavePath.getSavePath())
                                .forResult(188)
                        } else {
                            showPermissionDeniedHint("照相、存储")
                        }
                    }
            }
            R.id.tv_take_photo -> {
                RxPermissions(this).request(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted) {
                            // Unlike the album branch, no photo is taken when setup is missing:
                            // the provider is started and the user is asked to try again.
                            if (null == cameraProviderFuture || null == cameraExecutor) {
                                initCameraProvider()
                                showToast("出了点小差错儿~ 请再试一边")
                            } else {
                                showLoading("加载中...")
                                // The photo file is named from the current time and placed in the
                                // app's image directory.
                                val pathName = DateUtils.format(Date()) + ".jpeg"
                                val photoFile = File(FileUtils.getImageDir(context), pathName)
                                val outputFileOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
                                imageCapture?.takePicture(
                                    outputFileOptions,
                                    cameraExecutor!!,
                                    object : ImageCapture.OnImageSavedCallback {
                                        // Runs on cameraExecutor, so each branch switches to the
                                        // UI thread first. id_photo is turned upright and
                                        // compressed, translation is compressed and uploaded, and
                                        // every other type opens the crop screen, whose result
                                        // returns with request code 1.
                                        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                                            var finalImagePath: String? = null
                                            finalImagePath = photoFile.path
                                            if (imageType == ScanConstant.id_photo.name) {
                                                runOnUiThread {
                                                    // When the recorded rotation is nonzero, the bitmap
                                                    // is rotated by that many degrees and saved to cache
                                                    // under an IMG_ROTATE_ name, and the saved path
                                                    // replaces the original. For example, 90 yields a
                                                    // rotated copy, while 0 keeps photoFile's path.
                                                    val degree = ImageUtils.readPictureDegree(finalImagePath)
                                                    finalImagePath =
                                                        if (degree != 0) {
                                                            val originBitmap =
                                                                ImageUtils.loadBitmap(finalImagePath, context)
                                                            val resultBitmap =
                                                                ImageUtils.rotateBitmap(originBitmap, degree)
                                                            val imageRotateName = "IMG_ROTATE_" + DateUtils.format(Date()) + ".jpeg"
                                                            ImageUtils.saveBitmap2Cache(context, resultBitmap, imageRotateName)
                                                        } else {
                                                            photoFile.path
                                                        }
                                                    // compressAndNavigate shows its own loader again
                                                    // right after this.
                                                    hideLoading()
                                                    compressAndNavigate(finalImagePath!!)
                                                }
                                            }else if (imageType == TransConstant.translation.name){
                                                runOnUiThread {
                                                    // The loader shown before capture stays up through
                                                    // compression and upload for translation.
                                                    finalImagePath?.let { compressAndNavigate(it) }
                                                }
                                            }else runOnUiThread {
                                                // The loader is hidden before the crop screen takes
                                                // over. The cropped file comes back through
                                                // onActivityResult and then goes to
                                                // compressAndNavigate.
                                                hideLoading()
                                                PictureSelector.create(this@CameraActivity)
                                                    .setPictureStyle(cropConfig)
                                                    .setPictureCropStyle(cropParameterStyle)
                                                    .setPictureWindowAnimationStyle(windowAnimationStyle)
                                                    .compressSavePath(ImageSavePath.getSavePath())
                                                    .isEnableCrop(true)
                                                    .showCropFrame(true)
                                                    .withAspectRatio(2, 4)
                                                    .compressQuality(80)
                                                    .isCompress(true)
                                                    .showCropGrid(true)
                                                    .isOpenClickSound(false)
                                                    .rotateEnabled(true)
                                                    .startCrop(
                                                        1,
                                                        finalImagePath!!
                                                    )
                                            }

                                        }

                                        // A capture failure is logged, and the loader gives way to a
                                        // message so the user can take the photo again.
                                        override fun onError(exception: ImageCaptureException) {
                                            LogUtils.e(exception)
                                            runOnUiThread {
                                                hideLoading()
                                                showToast("拍照失败，请再试一下")
                                            }
                                        }
                                    })
                            }
                        } else {
                            showPermissionDeniedHint("照相、存储")
                        }
                    }
            }
        }
    }

    /**
     * Release happens only when both resources were created. get() waits for the provider if it is
     * not yet ready; then every use case is unbound and the executor is stopped, discarding tasks
     * still queued.
     */
    override fun onDestroy() {
        if (null != cameraProviderFuture && null != cameraExecutor) {
            cameraProviderFuture!!.get().unbindAll()
            cameraExecutor!!.shutdownNow()
        }
        super.onDestroy()
    }



    /**
     * Passes imageType and imagePath to the UploadManager instance and registers a callback on it.
     * If getInstance returns null, nothing is sent. Both fields are force-unwrapped, and both
     * callers set imagePath just before the call.
     */
    private fun uploadImage(){
        UploadManager.getInstance()?.let {
            it.upload(imageType!!,imagePath!!)
            it.setCallback(object : UploadManager.UploadCallback{
                override fun onSuccess(result: String?) {
                    // The callback result is handled on the UI thread before the loader or any
                    // screen is touched.
                    runOnUiThread{
                        ossPath = result
                        // Only translation opens TranslateActivity, and it passes both the remote
                        // path and the local path.
                        if(imageType == TransConstant.translation.name){
                            hideLoading()
                            val bundle = Bundle()
                            bundle.putString("image_oss_path",ossPath)
                            bundle.putString("image_local_path",imagePath)
                            openActivity(TranslateActivity::class.java,bundle)

                        }
                    }
                }

                // Any upload error hides the loader and shows the error text as received.
                override fun onError(errorInfo: String) {
                    runOnUiThread{
                        hideLoading()
                        showToast(errorInfo)
                    }

                }
            })
        }

    }

}
