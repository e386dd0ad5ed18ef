/*
 * Shows a CameraX preview and turns either a captured photo or an album pick into an image path,
 * then hands that path to the next screen. A capture is written to a file on the camera executor,
 * rotated there if its EXIF angle is non-zero, and then compressed with Luban on an IO thread. An
 * album pick or a compression result sets imagePath, and routeToNextStep sends it to
 * ChangeFace2Activity when the TYPE extra is "changeFace", or otherwise to body segmentation and
 * then PeopleImgActivity. The camera state (provider future, single-thread executor, ImageCapture,
 * lens facing) is created lazily by initCameraProvider once permissions are granted. Capture,
 * album results and the UCrop result all check login first.
 */
package com.dortera.qiancamera.ui.activitys

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.common.util.concurrent.ListenableFuture
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.thread.PictureThreadUtils
import com.luck.picture.lib.tools.SdkVersionUtils
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.AlphaTextView
import com.dortera.qiancamera.utils.ImageSavePath
import com.dortera.qiancamera.utils.ImageUtils
import com.dortera.qiancamera.utils.DateUtils
import com.dortera.qiancamera.utils.LogUtils
import com.dortera.qiancamera.utils.FileUtils
import com.yalantis.ucrop.UCrop

import java.io.File
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import sdk.ImageProcessManager
import manager.UserManager
import click.ClickGuard

/**
 * Holds the camera objects and the selected image path as mutable fields; the camera fields are
 * declared at the bottom but are shared by the permission callbacks, onClick, onDestroy and the
 * capture flow.
 */
class CutOutActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set either from the first album result or from the first compressed file, and read only by
     * routeToNextStep.
     */
    private var imagePath: String? = null

    /**
     * Receives the output path of segmentation and is forwarded to PeopleImgActivity.
     */
    private var croppedPath: String? = null
    private var windowAnimationStyle: PictureWindowAnimationStyle? = null
    private var pictureStyleConfig: PictureParameterStyle? = null
    private var cropParameterStyle: PictureCropParameterStyle? = null
    /**
     * Defaults to "" so that, when the extra is missing, routeToNextStep takes the segmentation
     * branch.
     */
    private var type: String = ""

    /**
     * Runs the screen setup: the toolbar, the permission request that starts the camera, the
     * picker animation style and the click listeners.
     */
    override fun initView() {
        findViewById<View>(R.id.view).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(Color.BLACK)
        findViewById<TextView>(R.id.tv_title).text = "拍摄"
        findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)

        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back_white)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { finish() }
        val scanToast = getString(R.string.scan_toast_cutout)
        findViewById<AlphaTextView>(R.id.atv).text = scanToast

        requestCameraPermissions()

        // Must be assigned here because openAlbumOnPermission force-unwraps windowAnimationStyle
        // when the album is opened.
        windowAnimationStyle = PictureWindowAnimationStyle()
        windowAnimationStyle!!.ofAllAnimation(com.luck.picture.lib.R.anim.picture_anim_up_in, com.luck.picture.lib.R.anim.picture_anim_down_out)
        initCropParameterStyle()

        bindClickListeners()

    }

    // request the permissions and start the camera once they are granted
    private fun requestCameraPermissions() {
        // RxPermissions emits a single boolean for the whole request, which is true only when both
        // camera and storage are granted.
        RxPermissions(this)
            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    // Skips setup when both the future and the executor already exist, so a
                    // repeated grant does not create a second provider listener.
                    if (cameraProviderFuture == null || cameraExecutor == null) {
                        initCameraProvider()
                    }
                } else {
                    showPermissionDeniedHint("照相、存储")
                }
            }
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.tv_album).setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_switch_camera).setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_take_photo).setOnClickListener(this)
    }

    /**
     * Builds the crop toolbar colours: gray toolbar and widgets, a fixed dark status bar, a white
     * navigation bar, and the status bar font flag taken from a fresh PictureParameterStyle.
     */
    private fun initCropParameterStyle() {
        // Must be assigned before its isChangeStatusBarFontColor is read below.
        pictureStyleConfig = PictureParameterStyle()
        val toolbarBackgroundColor = ContextCompat.getColor(this, R.color.gray)
        val toolbarWidgetColor = ContextCompat.getColor(this, R.color.gray)
        val statusBarColor = Color.parseColor("#393a3e")
        val navigationBarColor = ContextCompat.getColor(this, R.color.white)
        cropParameterStyle = PictureCropParameterStyle(
            toolbarBackgroundColor,
            toolbarWidgetColor,
            statusBarColor,
            navigationBarColor,
            pictureStyleConfig!!.isChangeStatusBarFontColor
        )
    }

    override fun isToolbarEnabled(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cut_out
    }

    /**
     * Reads the "TYPE" extra, keeping "" when the key is absent, so routeToNextStep can choose a
     * branch.
     */
    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        extras?.let {
            type = it.getString("TYPE", "")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                // The login gate applies to every successful result; when the user is not logged
                // in, LoadingActivity opens and the returned data is dropped.
                if (!UserManager.getInstance().isLogin) {
                    //先去登录
                    openActivity(LoadingActivity::class.java)
                    return
                }
                when (requestCode) {
                    1 -> { // return from ucrop
                        if (data != null) {
                            val uri = UCrop.getOutput(data)
                            // The UCrop output URI is reduced to a file path and then sent through
                            // the same compression step as a camera capture.
                            processSelectedPhoto(uri?.path!!)
                        }
                    }
                    // 188 is the request code passed to forResult(188) when the album picker is
                    // opened; only the first returned entry is used.
                    188 -> { // return from image picker
                        val result: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                        imagePath = result[0].path
                        routeToNextStep()
                    }
                    else -> {  /* Do nothing */ }
                }
            }
            96 -> { // crop error
                showToast("裁剪失败，请再试一下")
            }
            else -> {  /* Do nothing */
            }
        }
    }

    private fun processSelectedPhoto(path: String) {
        val localMedia = LocalMedia(path, 0, false, 1, 0, PictureMimeType.ofImage())
        localMedia.setRealPath(path)
        if (SdkVersionUtils.checkedAndroid_Q()) {
            localMedia.setAndroidQToPath(path)
        }
        // Both callers already run on the UI thread, but posting keeps showLoading safe if it is
        // called from elsewhere.
        runOnUiThread { showLoading("加载中...") }
        // Uses the picker library's DateUtils by its full name, because the imported DateUtils is
        // the app's own class, which is used for the capture and rotate file names.
        val outFileName: String =
            com.luck.picture.lib.tools.DateUtils.getCreateFileName("IMG_CMP_") + ".jpeg"
        // Compression runs in doInBackground off the UI thread; onFail and onSuccess both hide
        // the loading view.
        PictureThreadUtils.executeByIo(object : PictureThreadUtils.SimpleTask<List<File>>() {
            override fun onFail(e: Throwable?) {
                super.onFail(e)
                hideLoading()

            }

            @Throws(Exception::class)
            override fun doInBackground(): List<File> {
                // Luban.get() compresses synchronously on the IO thread: quality 80, an ignoreBy
                // threshold of 200, and output under the given file name. With one input, one file
                // is expected back.
                return Luban.with(context)
                    .loadMediaData(arrayListOf(localMedia))
                    .ignoreBy(200)
                    .setFocusAlpha(false)
                    .setCompressQuality(80)
                    .setTargetDir(null)
                    .isCamera(false)
                    .setNewCompressFileName(outFileName)
                    .get()
            }

            override fun onSuccess(files: List<File>) {
                hideLoading()
                // Only one LocalMedia was submitted, so only the first returned file is used.
                imagePath = files[0].path
                routeToNextStep()
            }
        })
    }

    /**
     * Reads the EXIF rotation of the file. For example, 90 loads the bitmap, rotates it by 90 and
     * saves it as a new IMG_ROTATE_<time>.jpeg, whose path is returned, while 0 returns the input
     * path unchanged.
     */
    private fun rotateImageIfNeeded(imagePath: String): String {
        val orientation = ImageUtils.readPictureDegree(imagePath)
        val path: String
        if (orientation != 0) {
            val bitmap = ImageUtils.rotateBitmap(ImageUtils.loadBitmap(imagePath, context), orientation)
            val name = "IMG_ROTATE_" + DateUtils.format(Date()) + ".jpeg"
            path = ImageUtils.saveBitmap(context, bitmap, name)
        } else {
            path = imagePath
        }
        return path
    }


    /* next step if we have imagePath */
    private fun routeToNextStep() {
        // type comes from the extras: "changeFace" goes on to the hair styles, anything else
        // (also a missing type) to segmentation.
        if (TextUtils.equals(type, "changeFace")) {
            // The change-face branch passes the path without segmentation and without hiding any
            // loading view.
            val bundle = Bundle()
            bundle.putString("image_path", imagePath)
            openActivity(ChangeFace2Activity::class.java, bundle)
            return
        }

        continuePhotoScan(imagePath)
    }

    /**
     * 人像分割，成功后进入 PeopleImgActivity
     */
    private fun continuePhotoScan(path: String?) {
        // When getInstance returns null, nothing is started and no callback follows.
        val processManager = ImageProcessManager.getInstance()
        if (processManager != null) {
            // Requires imagePath to have been set already, because the non-null assertion throws
            // on null. The "bodySeg" task is started before the listener is attached.
            processManager.process("bodySeg", path!!)
            processManager.setListener(object : ImageProcessManager.Listener {
                // Both callbacks post to the UI thread before they hide the loader, show a toast
                // or start an activity.
                override fun onSuccess(path: String?) {
                    runOnUiThread {
                        croppedPath = path
                        hideLoading()
                        val bundle = Bundle()
                        bundle.putString("image_path", croppedPath)
                        openActivity(PeopleImgActivity::class.java, bundle)
                    }
                }

                override fun onError(error: String) {
                    runOnUiThread {
                        hideLoading()
                        showToast(error)
                    }
                }
            })
        }
    }

    /**
     * Unlike the capture path, a missing camera setup here restarts the camera and shows a retry
     * toast, yet still goes on to open the gallery.
     */
    private fun openAlbumOnPermission(activity: CutOutActivity, granted: Boolean) {
        if (granted) {
            if (activity.cameraProviderFuture == null || activity.cameraExecutor == null) {
                activity.initCameraProvider()
                activity.showToast("出了点小差错儿~ 请再试一边")
            }
            // Opens a single-selection image picker with cropping disabled and compression on
            // (quality 80, minimum size 200, saved under ImageSavePath). The result comes back in
            // onActivityResult with request code 188.
            PictureSelector
                .create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_WeChat_style)
                .isWeChatStyle(true)
                .isCamera(false)
                .isEnableCrop(false)
                .showCropFrame(false)
                .setPictureWindowAnimationStyle(windowAnimationStyle!!)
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
                .setRequestedOrientation(1)
                .selectionMode(1)
                .compressSavePath(ImageSavePath.getSavePath())
                .forResult(188)
        } else {
            showPermissionDeniedHint("照相、存储")
        }
    }

    /**
     * Releases the camera only when both the future and the executor exist. get() blocks until the
     * provider is ready, and the executor is stopped before super.onDestroy runs.
     */
    override fun onDestroy() {
        if (cameraProviderFuture != null && cameraExecutor != null) {
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture!!.get()
            cameraProvider.unbindAll()
            cameraExecutor!!.shutdownNow()
        }
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // Taps that ClickGuard reports as too fast are dropped, so double taps cannot start two
        // captures or two pickers.
        if (ClickGuard.isFastClick(v)) return
        when (v?.id) {
            R.id.tv_album -> {
                // Permissions are requested again on every tap, so a revoked permission is caught
                // before the album or the camera is used.
                RxPermissions(this)
                    .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        openAlbumOnPermission(this, granted)
                    }
            }
            R.id.tv_take_photo -> {
                RxPermissions(this)
                    .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        takePhotoOnPermission(
                            this,
                            granted
                        )
                    }
            }
            // Starting from the default FRONT, one tap sets BACK and the next sets FRONT again.
            R.id.tv_switch_camera -> {
                // toggle the lens facing between back and front, then rebind the camera
                if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                    lensFacing = CameraSelector.LENS_FACING_FRONT
                } else if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    lensFacing = CameraSelector.LENS_FACING_BACK
                }
                // By this point the future usually exists, so initCameraProvider takes its rebind
                // branch and binds with the new lensFacing.
                initCameraProvider()
            }
            else -> {
            }
        }
    }

    /**
     * Checks, in order: the permission grant, login, and camera readiness; only after all three
     * pass does it show the loader and capture.
     */
    private fun takePhotoOnPermission(activity: CutOutActivity, granted: Boolean) {
        if (granted) {
            if (!UserManager.getInstance().isLogin) {
                //先去登录
                activity.openActivity(LoadingActivity::class.java)
                return
            }
            // If the camera is not ready, it is started and the user is asked to retry; unlike the
            // album path, nothing is captured.
            if (activity.cameraProviderFuture == null || activity.cameraExecutor == null) {
                activity.initCameraProvider()
                activity.showToast("出了点小差错儿~ 请再试一边")
                return
            }
            activity.showLoading("加载中...")
            // The file is named with the app's DateUtils timestamp inside the image directory
            // returned by FileUtils.
            val photoFile = File(
                FileUtils.getImageDir(activity.context),
                DateUtils.format(Date()) + ".jpeg"
            )
            val outputFileOptions =
                ImageCapture.OutputFileOptions.Builder(photoFile)
                    .build()
            // The capture writes straight to photoFile, and its callbacks run on cameraExecutor,
            // not the main thread.
            activity.imageCapture?.takePicture(
                outputFileOptions,
                activity.cameraExecutor!!,
                object : ImageCapture.OnImageSavedCallback {
                    // A failure is logged, and the loader gives way to a message so the user can
                    // take the photo again.
                    override fun onError(exception: ImageCaptureException) {
                        LogUtils.e(exception)
                        activity.runOnUiThread {
                            activity.hideLoading()
                            activity.showToast("拍照失败，请再试一下")
                        }
                    }

                    // This callback runs on cameraExecutor, which also rotates; compression is handed
                    // to the UI thread.
                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // Rotation reads and writes bitmaps, so it stays on the executor thread;
                        // only the hand-off to compression is posted.
                        val path = activity.rotateImageIfNeeded(photoFile.path)
                        activity.runOnUiThread { activity.processSelectedPhoto(path) }
                    }
                })
        } else {
            activity.showPermissionDeniedHint("照相、存储")
        }
    }

    /**
     * Stays null until initCameraProvider runs, is replaced on every rebind, and together with
     * cameraExecutor marks the camera as ready.
     */
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null
    /**
     * Stays null until the first bindCameraUseCases call; takePicture is skipped through the safe
     * call while it is null.
     */
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    /**
     * Starts on the front lens, is changed only by the switch button, and is read when the
     * CameraSelector is built.
     */
    private var lensFacing = CameraSelector.LENS_FACING_FRONT

    /**
     * A single thread, so capture callbacks and rotations run one at a time in order.
     */
    private var cameraExecutor: ExecutorService? = null

    /**
     * Creates the executor once and keeps it. The provider future is requested on every call, and
     * binding waits for it on the main executor.
     */
    private fun initCameraProvider() {
        if (cameraExecutor == null) {
            cameraExecutor = Executors.newSingleThreadExecutor()
        }
        if (cameraProviderFuture == null) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(context)
            // The listener runs only after the future has completed, so get() inside it returns
            // without blocking.
            cameraProviderFuture!!.addListener({ bindCameraUseCases(cameraProviderFuture!!.get()) }, ContextCompat.getMainExecutor(context))
        } else {
            // When a future already exists, unbindAll() is called on its provider before a new
            // future is requested, so a lens switch rebinds from a fresh provider.
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture!!.get()
            cameraProvider.unbindAll()
            cameraProviderFuture = ProcessCameraProvider.getInstance(context)
            cameraProviderFuture!!.addListener({ bindCameraUseCases(cameraProviderFuture!!.get()) }, ContextCompat.getMainExecutor(context))
        }
    }

    /**
     * Builds a new Preview attached to previewView and a selector that requires lensFacing, then
     * binds both together with the shared ImageCapture.
     */
    private fun bindCameraUseCases(cameraProvider: ProcessCameraProvider) {
        val preview = Preview.Builder().build()
        val cameraSelector: CameraSelector =
            CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build()

        preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)

        // imageCapture is built once and reused on every rebind, so its settings survive lens
        // switches; only preview and cameraSelector are rebuilt.
        if (imageCapture == null) {
            imageCapture =
                ImageCapture.Builder()
                    .setTargetAspectRatio(0)
                    .setFlashMode(0)
                    .setCaptureMode(1)
                    .build()
        }

        // Binding to this activity's lifecycle starts and stops the camera along with the
        // activity; onDestroy also unbinds everything explicitly.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, preview)
    }

}
