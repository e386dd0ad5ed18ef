/*
 * Sets up a screen for one photo effect, chosen by a style string from the launching extras.
 * initView fills in the texts and the preview, which is a looping bundled video for the two age
 * styles and a mipmap image for the others, and it wires the action button. For "changeFace" the
 * button opens CutOutActivity directly. For any other style it asks for camera and storage
 * permissions and then opens a single-image picker. The picked path comes back in
 * onActivityResult, which sends users who are not logged in to LoadingActivity and otherwise
 * passes the path on according to the style. The presenter is attached in initView and detached in
 * onDestroy.
 */
package com.dortera.qiancamera.ui.activitys

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.presenter.BasePresenter
import view.BaseView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.ImageSavePath
import image.ImageLoader
import manager.UserManager
import kotlinx.android.synthetic.main.activity_samplestyle.*

class SampleStyleActivity : BaseActivity() {

    // Keeps this default only when the activity gets no extras bundle at all; a bundle without
    // STYLE_TYPE replaces it with an empty string.
    private var styleType = "changeToOld"
    // Created on first access, which is the attachView call in initView.
    private val sampleStylePresenter: BasePresenter<BaseView> by lazy {
        BasePresenter()
    }

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        extras?.let {
            // An empty or unknown value matches no branch of the when in initView, so the texts
            // and preview stay as the layout defines them.
            styleType = it.getString("STYLE_TYPE", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_samplestyle
    }

    override fun initView() {
        sampleStylePresenter.attachView(this)
        btnSample.text = "立即使用"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            finish()
        }
        btnSample.setOnClickListener {
            // The hairstyle style skips the permission request and the picker entirely and hands
            // the flow to CutOutActivity with TYPE set.
            if (TextUtils.equals(styleType, "changeFace")) {
                openActivity(CutOutActivity::class.java, Bundle().apply {
                    putString("TYPE", "changeFace")
                })
            } else {
                pickImage()
            }
        }
        // Only the age styles use the video view and set the subtitle text; every other known
        // style hides the subtitle and loads a static image into iv_pre.
        when (styleType) {
            "changeToOld", "changeToYoung" -> {
                // Hides the image preview so that only the video view shows the effect.
                iv_pre.visibility = View.GONE
                vv.visibility = View.VISIBLE
                playPreviewVideo()
                tvStyleName.text = "变老变年轻特效"
                tv_title.text = "变老变年轻特效"

                tv_sub_title.text="快来体验一下神奇的时光机器！"
                tvStyleStr2.text = "通过AI算法，快速还原/预测不同时期的你！"
            }
            "changeFace" -> {
                ImageLoader.loadImage(this, R.mipmap.bg_image_face, iv_pre)
                tvStyleName.text = "快来测试一下适合你的发型！"
                tv_title.text = "换发型"
                tv_sub_title.visibility = View.GONE
                tvStyleStr2.text = "海量发型样式，各种炫酷发色，总有一款适合你！"
            }
            "cartoon" -> {
                ImageLoader.loadImage(this, R.mipmap.bg_image_cartoon, iv_pre)
                tvStyleName.text = "一键化身动漫人物！"
                tv_title.text = "漫画脸"
                tv_sub_title.visibility = View.GONE
                tvStyleStr2.text = "可爱/写实/3D等多种漫画风格等你来体验！"
            }
            "image_color" -> {
                ImageLoader.loadImage(this, R.mipmap.bg_image_color, iv_pre)
                tvStyleName.text = "黑白照片上色"
                tv_title.text = "黑白照片上色"
                tv_sub_title.visibility = View.GONE
                tvStyleStr2.text = "我们每个人的家里或多或少都有几张珍贵的黑白老照片，如果能将这些黑白照片变成彩色，使其重焕生机，得到的将会有更多的感动。"
            }
            "image_clarity" -> {
                ImageLoader.loadImage(this, R.mipmap.bg_old_repair, iv_pre)
                tvStyleName.text = "老照片修复"
                tv_title.text = "老照片修复"
                tv_sub_title.visibility = View.GONE
                tvStyleStr2.text = "照片会随着时间的流逝，慢慢变旧，泛黄，破损。但是这些老照片，都代表着每个人的珍贵记忆。如果能够修复还原，将这些照片存储下来，那将是非常有价值，有意义的。"
            }
        }
    }

    private fun playPreviewVideo() {
        // Builds an android.resource URI from this app's package name and the raw resource id, so
        // the video plays from the APK without a file copy.
        val uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.test)
        vv.setVideoURI(uri)
        // Playback can start only once the player is prepared, so looping and start are set here
        // rather than right after setVideoURI.
        vv.setOnPreparedListener { mp ->
            mp.isLooping = true//循环播放
            mp.start()
        }
        // Returning true marks the error as handled, so VideoView shows no default error dialog;
        // the preview just stops.
        vv.setOnErrorListener { mp, _, _ ->
            vv.stopPlayback()
            true
        }
    }

    // This screen uses the back arrow and title views from its own layout, wired in initView.
    override fun isToolbarEnabled(): Boolean {
        return false
    }

    private fun requestPermissions() {
        //创建一个权限请求实例
        val rxPermissions = RxPermissions(this)
        //发起权限请求
        rxPermissions.request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe { granted ->
            if (granted) {
                // Sets the enter and exit animations that the picker window uses.
                val animationStyle = PictureWindowAnimationStyle()
                animationStyle.ofAllAnimation(com.luck.picture.lib.R.anim.picture_anim_up_in, com.luck.picture.lib.R.anim.picture_anim_down_out)
                // Picks a single image, uncropped, with the camera offered. Request code 188 must
                // match the one checked in onActivityResult.
                PictureSelector.create(this)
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
                        .selectionMode(PictureConfig.SINGLE)
                        .compressSavePath(ImageSavePath.getSavePath())
                        .forResult(188)
            } else {
                // RxPermissions emits one combined result, so this runs if either camera or
                // storage access is refused.
                showPermissionDeniedHint("照相、存储")
            }
        }
    }

    // The picker opens only from inside the permission callback, so calling this never skips the
    // permission request.
    fun pickImage() {
        requestPermissions()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes fall through silently.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            // The catch also covers an empty selection list, where index 0 throws, and shows the
            // same retry toast.
            try {
                val selectList = PictureSelector.obtainMultipleResult(data)
                val imagePath = selectList[0].path

                // The login check comes after picking, so a user who is not logged in loses the
                // chosen image and has to pick again.
                if (!UserManager.getInstance().isLogin()) {
                    openActivity(LoadingActivity::class.java)
                    return
                } else {
                    // The cartoon flow gets only the image path, while the remaining styles, such
                    // as "image_color", also pass STYLE_TYPE so PreStyleActivity knows which
                    // effect to apply.
                    if (styleType == "cartoon") {
                        val bundle = Bundle().apply {
                            putString("image_path", imagePath)
                        }
                        openActivity(CartoonFaceActivity::class.java, bundle)
                    } else if (styleType == "changeFace") {
                    } else {
                        val bundle = Bundle().apply {
                            putString("STYLE_TYPE", styleType)
                            putString("PHOTO_PATH", imagePath)
                        }
                        openActivity(PreStyleActivity::class.java, bundle)
                    }
                }
            } catch (e: Exception) {
                showToast("图片异常，请重新上传")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initView.
        sampleStylePresenter.detachView()
    }

    override fun onResume() {
        super.onResume()
    }
}
