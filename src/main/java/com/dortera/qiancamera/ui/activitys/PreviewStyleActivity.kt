/*
 * Shows a tabbed preview of three face effects and, on the button tap, either sends VIP users to
 * MainActivity or asks for camera and storage permission and opens a single-image gallery picker.
 * The pager's onPageSelected keeps styleIndex current, and onClick turns it into styleType, which
 * onActivityResult later reads to choose the effect screen. The picked image's path is passed on
 * in a Bundle: non-VIP users go to LoadingActivity, VIP users go to the screen for the chosen
 * effect. Step events are reported when the screen opens, when the button is tapped, and when
 * permission is granted or denied.
 */
package com.dortera.qiancamera.ui.activitys

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.R
import com.dortera.qiancamera.manager.AdReportManager
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.adapter.NoScrollViewPager
import com.dortera.qiancamera.utils.ImageSavePath
import com.dortera.qiancamera.utils.SpanUtils
import com.dortera.qiancamera.utils.ToastUtils
import app.adapter.PreviewPagerAdapter
import manager.AdReportHelper
import manager.UserManager
import com.luck.picture.lib.config.PictureMimeType

@SuppressLint("SetTextI18n")
class PreviewStyleActivity : BaseActivity(), View.OnClickListener {
    /**
     * Index of the selected pager page, updated by onPageSelected. It starts at 0, so an untouched
     * pager maps to changeToOld.
     */
    private var styleIndex = 0
    /**
     * The first entry is the original photo, followed by one image per effect in the same order as
     * titles.
     */
    private val imageIds = ArrayList<Int>()
    private val titles = ArrayList<String>()
    /**
     * Set only on the non-VIP path of onClick and read in onActivityResult. It stays empty until
     * then.
     */
    private var styleType = "" // changeToOld:变老、 changeFace:换发型、 cartoon:卡通效果

    override fun isToolbarEnabled(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_preview_style

    override fun initView() {
        AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP13.name)
        titles.add("变老特效")
        titles.add("换发型")
        titles.add("3D漫画脸")

        imageIds.add(R.mipmap.bg_preview_origin)
        imageIds.add(R.mipmap.bg_preview_old)
        imageIds.add(R.mipmap.bg_preview_hair)
        imageIds.add(R.mipmap.bg_preview_cartoon)


        // Three spans: the middle phrase uses preview_color, and the text before and after it uses
        // color_888888.
        findViewById<TextView>(R.id.tv_hint).text = SpanUtils()
            .append("上图仅为演示效果，")
            .setForegroundColor(resources.getColor(R.color.color_888888))
            .append("点击 ")
            .setForegroundColor(resources.getColor(R.color.preview_color))
            .append("解锁海量特效样式")
            .setForegroundColor(resources.getColor(R.color.color_888888))
            .create()


        val adapter = PreviewPagerAdapter(this, titles, imageIds)
        findViewById<NoScrollViewPager>(R.id.vp).adapter = adapter
        // Links the tab row to the same pager, so selecting a tab changes the page.
        findViewById<XTabLayout>(R.id.tab).setupWithViewPager(findViewById(R.id.vp))


        findViewById<NoScrollViewPager>(R.id.vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                styleIndex = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        bindClickListener()
    }

    /**
     * The empty body means the back key does not close this screen.
     */
    override fun onBackPressed() {

    }

    private fun bindClickListener() {
        findViewById<Button>(R.id.btn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn -> {
                AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP14.name)

                // VIP users skip the picker. They see a toast, and 400 ms later MainActivity
                // opens.
                if (UserManager.getInstance().isVip) {
                    ToastUtils.show(
                        MintsApplication.getContext(),
                        "您已是VIP用户，快去体验吧！"
                    )
                    Handler(Looper.getMainLooper()).postDelayed(
                        { goToMainActivity(PreviewStyleActivity@ this) },
                        400
                    )

                    return
                }

                // Maps the page index to the key that onActivityResult switches on: 0 is
                // changeToOld, 1 is changeFace and 2 is cartoon. Any other index returns before
                // permission is requested.
                styleType =
                    if (styleIndex == 0) {
                        "changeToOld"
                    } else if (styleIndex == 1) {
                        "changeFace"
                    } else if (styleIndex == 2) {
                        "cartoon"
                    } else {
                        return
                    }


                requestCameraPermissions()
            }

            else -> {}
        }
    }


    private fun goToMainActivity(appCompatActivity: PreviewStyleActivity) {
        // The delayed post can fire after the activity has started finishing. In that case no new
        // screen is opened.
        if (appCompatActivity.isFinishing) {
            return
        }
        appCompatActivity.openActivity(MainActivity::class.java)
    }

    @SuppressLint("CheckResult")
    private fun requestCameraPermissions() {
        val rxPermission = RxPermissions(this)
        // With two permissions, request emits a single boolean that is true only when both are
        // granted.
        rxPermission
            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission ->
                if (permission) {
                    AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP15.name)
                    val animation =
                        PictureWindowAnimationStyle()
                    animation.ofAllAnimation(
                        com.luck.picture.lib.R.anim.picture_anim_up_in,
                        com.luck.picture.lib.R.anim.picture_anim_down_out
                    )
                    // Opens the images-only gallery for a single pick with no camera entry and no
                    // crop step, compressing into ImageSavePath. The result comes back to
                    // onActivityResult under request code 188.
                    PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_WeChat_style)
                        .isWeChatStyle(true)
                        .isCamera(false)
                        .isEnableCrop(false)
                        .showCropFrame(false)
                        .setPictureWindowAnimationStyle(animation)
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
                        .compressSavePath(
                            ImageSavePath.getSavePath()
                        )
                        .forResult(188)
                } else {
                    AdReportHelper.reportEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP16.name)
                    // The argument names the denied permissions shown in the hint.
                    showPermissionDeniedHint("照相、存储")
                }
            }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 图片选择结果回调
        if (requestCode == 188 && resultCode == RESULT_OK) {
            // If the selection list is empty, selectList[0] throws, and the catch below turns that
            // failure, like any other, into the re-upload toast.
            try {
                var mPath: String? = null
                val selectList = PictureSelector.obtainMultipleResult(data)
                mPath = selectList[0].path

                // Non-VIP users go to LoadingActivity with type "0" whatever styleType is, and the
                // picked path is not passed on.
                if (!UserManager.getInstance().isVip) {
                    val bundle = Bundle()
                    bundle.putString("type", "0")
                    openActivity(LoadingActivity::class.java, bundle)
                } else {
                    val bundle = Bundle()
                    val target: Class<*>
                    // The bundle keys differ by target: changeFace sends STYLE_TYPE and
                    // PHOTO_PATH, while the other two send image_path. If styleType is unset, the
                    // method returns without opening anything.
                    when (styleType) {
                        "changeToOld" -> {
                            target = ChangeFace2Activity::class.java
                            bundle.putString("image_path", mPath)
                        }

                        "changeFace" -> {
                            target = PreStyleActivity::class.java
                            bundle.putString("STYLE_TYPE", "changeFace")
                            bundle.putString("PHOTO_PATH", mPath)
                        }

                        "cartoon" -> {
                            target = CartoonFaceActivity::class.java
                            bundle.putString("image_path", mPath)
                        }

                        else -> return
                    }
                    openActivity(target, bundle)
                }
            } catch (e: Exception) {
                showToast("图片异常，请重新上传")
            }
        }
    }
}
