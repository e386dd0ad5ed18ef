/*
 * Drives a home screen with an image banner and a grid of ten tiles that either open feature
 * screens or start a photo pick-and-upload flow. Tiles one and two record a pendingMode, request
 * camera and storage permission, and open a single-image gallery picker whose result returns
 * through onActivityResult. From there multiImg hands the local path straight to the next screen,
 * while other modes compress the image with Luban and upload it through UploadManager; for idPhoto
 * the uploaded path goes to PhotoPresenter, and the PhotoView callbacks showIdPhoto and
 * showErrorList hide loading and open the following screen. The presenter is attached in initData
 * and detached in onDestroy, and a one-shot timer started in initData runs the login step and the
 * new-feature dialog check shortly after setup.
 */
package com.dortera.qiancamera.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import base.BaseFragment
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.common.ScanConstant
import com.dortera.qiancamera.manager.AdReportManager.EventType
import com.dortera.qiancamera.mvp.model.HotStyleTypesListBean
import com.dortera.qiancamera.mvp.model.IDPhotoBean
import com.dortera.qiancamera.ui.activitys.AlbumMaskActivity
import com.dortera.qiancamera.ui.activitys.CameraActivity
import com.dortera.qiancamera.ui.activitys.ChangeIDPhotoActivity
import com.dortera.qiancamera.ui.activitys.CheckIDPhotoActivity
import com.dortera.qiancamera.ui.activitys.ClassifyActivity
import com.dortera.qiancamera.ui.activitys.LoadingActivity
import com.dortera.qiancamera.ui.activitys.MainActivity
import com.dortera.qiancamera.ui.activitys.MultiBodySegActivity
import com.dortera.qiancamera.ui.activitys.SampleStyleActivity
import com.dortera.qiancamera.ui.widgets.DialogListener
import com.dortera.qiancamera.ui.widgets.NewCameraDialog
import com.dortera.qiancamera.utils.GlideEngine
import com.dortera.qiancamera.utils.SharedPreferencesUtil
import com.dortera.qiancamera.utils.FileUtils
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import state.HotStyleState
import kotlinx.android.synthetic.main.fragment_main_first.*
import manager.AdReportHelper
import manager.LoginManager
import manager.UploadManager
import manager.UserManager
import app.presenter.PhotoPresenter
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import click.ClickGuard
import contract.PhotoView
import java.io.File
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Acts both as the presenter's PhotoView and as the click listener for every grid tile;
 * pendingMode and ossPath carry state between the asynchronous steps of the upload flow.
 */
class MainFragment:BaseFragment(),PhotoView,View.OnClickListener{
   private val homePresenter by lazy { PhotoPresenter() }
   private val userManager by lazy { UserManager.getInstance() }

   /**
    * Slides are shown in list order and the banner click listener maps each index to a style type,
    * so reordering this list changes which screen a slide opens.
    */
   var bannerUrls: List<String> = mutableListOf(
      "http://static.cdn.example/pkg/bg_main_banner1.png",
      "http://static.cdn.example/pkg/bg_main_banner2.png",
      "http://static.cdn.example/pkg/bg_main_banner5.png"
   )

   override fun getLayoutId(): Int {
      return R.layout.fragment_main_first
   }
   /**
    * attachView comes first so the presenter has a view before the startup task or a tile can call
    * into it.
    */
   override fun initData() {
      homePresenter.attachView(this)
      initBanner()
      bindGridClicks()
      scheduleStartup()
   }
   override fun onLoadTypesFailed() {

   }
   override fun onResume() {
      super.onResume()
      // Work here runs only when HotStyleState.selectedTab is 0, and the user refresh runs only
      // when a user id is stored.
      if (HotStyleState.selectedTab==0){
         // Throttled through ClickGuard keyed on the banner id, so a resume that closely
         // follows another one skips both the refresh and the banner start.
         if (ClickGuard.isFastClick(banner?.id)) {
            return
         }
         if (!TextUtils.isEmpty(userManager?.getUserId()))
            homePresenter.loadUserByOs()
         banner?.start()
      }
   }

   /**
    * Hiding or showing a fragment does not move it through pause and resume, so the banner is
    * stopped and restarted by calling onPause and onResume directly.
    */
   override fun onHiddenChanged(hidden: Boolean) {
      if(hidden){
         onPause()
      }else{
         onResume()
      }
      super.onHiddenChanged(hidden)
   }

   override fun onPause() {
      super.onPause()
      banner?.stop()
   }

   /**
    * Tiles 1 and 2 enter the permission and picker flow; 3, 4, 6, 9 and 10 open
    * SampleStyleActivity with a STYLE_TYPE key; 5 casts the host to MainActivity to switch tabs; 7
    * opens CameraActivity with the advanced_general scan name; 8 opens ClassifyActivity.
    */
   override fun onClick(v: View?) {
      if (ClickGuard.isFastClick(v?.id)) {
         return
      }
      when(v?.id){
         R.id.iv_main_grid1 -> {
            // Set before the permission request so onActivityResult and the upload callback can
            // tell which flow the picked image belongs to.
            pendingMode = "multiImg"
            requestCameraPermission(true)
         }
         R.id.iv_main_grid2 ->{
            pendingMode = "idPhoto"
            requestCameraPermission(true)
         }
         R.id.iv_main_grid3-> {
            openActivity(SampleStyleActivity::class.java,
               Bundle().apply {
                  putString("STYLE_TYPE","image_clarity")
               })
         }
         R.id.iv_main_grid4-> {
            openActivity(SampleStyleActivity::class.java,
               Bundle().apply {
                  putString("STYLE_TYPE","changeToYoung")
               })
         }
         R.id.iv_main_grid5-> {
            (requireActivity() as MainActivity).switchToCameraTab()
         }
         R.id.iv_main_grid6-> {
            openActivity(SampleStyleActivity::class.java,
               Bundle().apply {
                  putString("STYLE_TYPE","image_color")
               })
         }
         R.id.iv_main_grid7-> {
            val mSelectMode: String = ScanConstant.advanced_general.name
            val mBundle = Bundle()
            mBundle.putString("IMAGE_TYPE", mSelectMode)
            openActivity(CameraActivity::class.java, mBundle)
         }
         R.id.iv_main_grid8-> {
            openActivity(ClassifyActivity::class.java)
         }
         R.id.iv_main_grid9-> {
            openActivity(SampleStyleActivity::class.java,
               Bundle().apply {
                  putString("STYLE_TYPE","changeFace")
               })
         }
         R.id.iv_main_grid10-> {
            openActivity(SampleStyleActivity::class.java,
               Bundle().apply {
                  putString("STYLE_TYPE","cartoon")
               })
         }
      }
   }


   /**
    * 选择照片后的处理模式：multiImg 或 idPhoto
    * */
   private var pendingMode: String = ""

   /**
    * Null until an upload succeeds; each later successful upload overwrites it.
    */
   private var ossPath: String? =null

   /**
    * Receives the single Boolean from RxPermissions. On grant the picker opens under RESULTID; the
    * camera flow stops there, while the storage-only flow also opens AlbumMaskActivity 600 ms
    * later on top of the picker. On denial the camera flow shows a hint naming camera and storage,
    * and the storage-only flow opens AlbumMaskActivity with type 1 after the same delay.
    */
   private fun handlePermissionResult(allowCameraStore: Boolean, granted: Boolean) {
      if (granted) {
         val animationStyle = PictureWindowAnimationStyle()
         animationStyle.ofAllAnimation(com.luck.picture.lib.R.anim.picture_anim_up_in, com.luck.picture.lib.R.anim.picture_anim_down_out)
         // selectionMode(1) limits the pick to one image, which matches onActivityResult reading
         // only the first item of the result.
         PictureSelector.create(this@MainFragment)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_WeChat_style)
            .isWeChatStyle(true)
            .isCamera(allowCameraStore)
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
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .selectionMode(1)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(RESULTID)
         if (allowCameraStore) {
            return
         }else{
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
               openAlbumMask()
            }, 600)
         }
      } else {
         if (allowCameraStore){
            showPermissionDeniedHint("照相、存储")
         }else{
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
               openAlbumMaskWithType()
            }, 600)
         }
      }
   }
   private fun openAlbumMask() {
      openActivity(AlbumMaskActivity::class.java)
   }
   private fun openAlbumMaskWithType(){
      val mBundle = Bundle()
      mBundle.putInt("type",1)
      openActivity(AlbumMaskActivity::class.java,mBundle)
   }

   private var cameraDialog: NewCameraDialog? = null

   //检测是否要显示新功能介绍
   private fun showNewCameraDialog() {
      // The flag is written on any click inside the dialog, so once the user taps anything it is
      // not shown again; the isShowing check prevents a second copy while one is already open.
      if (SharedPreferencesUtil.getInstance().getBoolean("first_newcamera", false)) {
         return
      }
      if (cameraDialog != null && cameraDialog!!.isShowing)
         return
      AdReportHelper.reportEvent(EventType.EVENT_TYPE_SCENCE_STEP8.name)
      cameraDialog = NewCameraDialog(context, object : DialogListener() {
         override fun onClick(v: View) {
            if (cameraDialog != null) {
               SharedPreferencesUtil.getInstance().putBoolean("first_newcamera", true)
               cameraDialog!!.dismiss()
            }
            // Only tvDialogCameraPay continues into the storage-only permission flow; ivCameraBack
            // just reports its event.
            when (v.id) {
               R.id.tvDialogCameraPay -> {
                  AdReportHelper.reportEvent(EventType.EVENT_TYPE_SCENCE_STEP10.name)
                  requestCameraPermission(false)
               }
               R.id.ivCameraBack -> AdReportHelper.reportEvent(EventType.EVENT_TYPE_SCENCE_STEP9.name)
            }
         }
      })
      cameraDialog?.show()
   }

   override fun showHotStyleTypes(data: HotStyleTypesListBean) {

   }

   /**
    * Forwards the stored upload path together with the bean's result, background colour and spec
    * id, and also the whole bean as a Serializable.
    */
   override fun showIdPhoto(data: IDPhotoBean) {
      hideLoading()
      openActivity(ChangeIDPhotoActivity::class.java,
         Bundle().apply {
            putString("image_oss_path",ossPath)
            putString("image_third_path",data.result)
            putString("image_photo_color",data.bkColor)
            putString("image_photo_inch",data.specID)
            putSerializable("data_bean",data)
         })
   }

   /**
    * Errors are copied into an ArrayList because Bundle.putStringArrayList takes that type; the
    * check screen also gets the uploaded path.
    */
   override fun showErrorList(errList: MutableList<String>) {
      hideLoading()
      openActivity(CheckIDPhotoActivity::class.java,
      Bundle().apply {
         putString("image_path",ossPath)
         putStringArrayList("error_list",ArrayList<String>().apply {
            addAll(errList)
         })
      })
   }



   override fun onDestroy() {
      super.onDestroy()
      // Paired with attachView in initData.
      homePresenter.detachView()
   }

   /**
    * 上传图片到OSS，证件照模式下提交检测
    */
   private fun uploadImage(localPath: String,mode: String){
      // The loading indicator shown here is hidden in both upload callbacks.
      showLoading("加载中...")
      var mUploadImageManager: UploadManager? = UploadManager.getInstance()
      mUploadImageManager?.upload(mode, localPath)
      mUploadImageManager?.setCallback(object : UploadManager.UploadCallback {
         override fun onSuccess(ossPath: String?) {
            // Results are moved to the UI thread before touching views or toasts; if the fragment
            // has no activity by then, the result is dropped.
            activity?.runOnUiThread {
               hideLoading()
               if (TextUtils.isEmpty(ossPath)) {
                  showToast("图片异常，请重新添加")
               }else{
                  // Kept so showIdPhoto and showErrorList can forward the uploaded
                  // path to the next screen.
                  this@MainFragment.ossPath =ossPath
                  // Only idPhoto sends the path on to the presenter, with the fixed arguments "1"
                  // and "blue"; other modes stop after storing ossPath.
                  if (pendingMode=="idPhoto")
                     homePresenter.makePhoto(ossPath!!,"1","blue")
               }
            }
         }
         override fun onError(errorInfo: String) {
            activity?.runOnUiThread {
               hideLoading()
               showToast(errorInfo)
            }
         }
      })
   }

   /**
    * 压缩图片后上传
    */
   private fun compressAndUpload(imagePath: String, manager: String){
      // ignoreBy(100) leaves files under 100 KB uncompressed, output is written to the app cache
      // directory, and isNotGif keeps empty paths and GIFs out of compression.
      Luban.with(requireContext())
         .load(imagePath)
         .ignoreBy(100)
         .setTargetDir(FileUtils.getCacheDir(requireContext()).path)
         .filter { isNotGif(it) }
         .setCompressListener( object : OnCompressListener {
            override fun onStart() {
            }
            override fun onSuccess(file: File?) {
               // A null file ends the flow with no upload and no toast.
               if (file != null) {
                  uploadImage(file.path,manager)
               }
            }

            override fun onError(e: Throwable?) {
               hideLoading()
               showToast("图片异常，请重新上传")
            }
         }).launch()
   }

   /**
    * Request code shared by the picker call in handlePermissionResult and the check in
    * onActivityResult.
    */
   private val RESULTID:Int=188
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      // Other request codes and cancelled picks fall through without any action.
      if (requestCode == RESULTID && resultCode == Activity.RESULT_OK) {
         try {
            // An empty selection throws on selectList[0] and, like any other failure in this
            // block, lands in the catch and shows the retry toast.
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            var imagePath: String? = selectList[0].path
            // Login is checked only after the pick, so a logged-out user is sent to
            // LoadingActivity and the picked image is not used.
            if (!UserManager.getInstance().isLogin()) {
               //未登录
               openActivity(LoadingActivity::class.java)
               return
            }
            // multiImg passes the local path without uploading; any other mode, idPhoto included,
            // is compressed and uploaded under the name bodySeg.
            if (pendingMode == "multiImg") {
               openActivity(MultiBodySegActivity::class.java,
                  Bundle().apply {
                     putString("image_path",imagePath)
                  })
            } else if (imagePath != null) {
               compressAndUpload(imagePath, "bodySeg")
            }
         } catch (e: Exception) {
            showToast("图片异常，请重新上传")
         }
      }
   }

   private fun bindGridClicks() {
      iv_main_grid1.setOnClickListener(this)
      iv_main_grid2.setOnClickListener(this)
      iv_main_grid3.setOnClickListener(this)
      iv_main_grid4.setOnClickListener(this)
      iv_main_grid5.setOnClickListener(this)
      iv_main_grid6.setOnClickListener(this)
      iv_main_grid7.setOnClickListener(this)
      iv_main_grid8.setOnClickListener(this)
      iv_main_grid9.setOnClickListener(this)
      iv_main_grid10.setOnClickListener(this)
   }

   private fun initBanner() {
      // The cast gives the banner the String and BannerImageAdapter types that setAdapter and the
      // click listener need.
      val mBanner = banner as Banner<String, BannerImageAdapter<String>>

      // Lets the banner follow the activity lifecycle in addition to the explicit start and stop
      // calls in onResume and onPause.
      mBanner.addBannerLifecycleObserver(activity)
      mBanner.setIndicator(CircleIndicator(activity))
      val imageList = bannerUrls
      mBanner.setAdapter(object : BannerImageAdapter<String>(imageList) {
         override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
            Glide.with(activity!!)
               .load(data)
               .into(holder.imageView)
         }
      })
      // pos is the slide index into bannerUrls, so slide 0 opens image_color, 1 opens
      // image_clarity and 2 opens changeToYoung.
      mBanner.setOnBannerListener { data, pos ->
         val mBundle = Bundle()
         when(pos){
            0 ->mBundle.putString("STYLE_TYPE","image_color")
            1 ->mBundle.putString("STYLE_TYPE","image_clarity")
            2 ->mBundle.putString("STYLE_TYPE","changeToYoung")
            3 ->mBundle.putString("STYLE_TYPE","changeToOld")
         }
         openActivity(SampleStyleActivity::class.java,mBundle)
      }
   }

   /**
    * 路径非空且不是Gif
    */
   private fun isNotGif(sourcePath: String?): Boolean {
      // Example: null or "" gives false; "photo.GIF" lowercases to "photo.gif" and gives false;
      // "photo.jpg" gives true. Locale.ROOT keeps the lowercasing independent of the device
      // language.
      return !TextUtils.isEmpty(sourcePath) && !sourcePath!!.lowercase(Locale.ROOT).endsWith(".gif")
   }

   /**
    * 申请存储权限，allowCameraStore 为 true 时同时申请相机权限
    */
   private fun requestCameraPermission(allowCameraStore :Boolean) {
      // With allowCameraStore the storage-only request is replaced by one for camera and storage
      // together before anything subscribes; RxPermissions emits a single Boolean that is true
      // only if every requested permission is granted.
      var rxPermissions =
         RxPermissions(requireActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
      if (allowCameraStore) {
         rxPermissions = RxPermissions(requireActivity()).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
      }
      rxPermissions .subscribe { t -> handlePermissionResult(allowCameraStore, t) }
   }

   private fun scheduleStartup() {
      // Timer runs its task off the main thread, so the view work is posted back to the UI thread.
      // The timer ends with its one task, which is dropped if the fragment is detached by then.
      val timer = Timer()
      timer.schedule(object : TimerTask() {
         override fun run() {
            timer.cancel()
            activity?.runOnUiThread(StartupTask(this@MainFragment))
         }
      }, 200)
   }

   // 启动后按登录状态刷新或登录，并按需弹出新功能介绍
   private inner class StartupTask(private val fragment: MainFragment) : Runnable {
      /**
       * The ClickGuard check on grid3's id can end the task before anything runs. Otherwise a
       * stored user id leads to LoginManager.autoLogin and a missing one to a device login through
       * the presenter, and the new-feature dialog check follows in both cases.
       */
      override fun run() {
         val grid3 = fragment.iv_main_grid3
         if (ClickGuard.isFastClick(grid3?.id)) {
            return
         }
         if (!TextUtils.isEmpty(fragment.userManager?.getUserId())) {
            LoginManager.getInstance().autoLogin()
         } else {
            fragment.homePresenter.loginByDevice()
         }
         fragment.showNewCameraDialog()
      }
   }
}
