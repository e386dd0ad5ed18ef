/*
 * Shows a carousel of photo styles passed in the extras and turns a photo the user picks into a
 * request for one of those styles. readExtras fills hotStyles, and initView copies each entry into
 * preStyles for the pager adapter. initView also keeps the title, the indicator and
 * currentPosition in step with the selected page. The pulsing button, or a tap on a pager item,
 * asks for camera and storage permission and opens the picture selector with request code 188. The
 * chosen image is compressed with Luban and uploaded through UploadManager; a non-empty URL in
 * reply opens PeopleImgActivity. A user who is not logged in is sent to LoadingActivity before any
 * compression.
 */
package com.dortera.qiancamera.ui.activitys

import app.adapter.HomeTintAdapter
import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.rd.PageIndicatorView
import com.tbruyelle.rxpermissions.RxPermissions
import com.dortera.qiancamera.R
import com.dortera.qiancamera.common.PhotoConstant
import com.dortera.qiancamera.mvp.model.HotStyleBean
import com.dortera.qiancamera.mvp.model.PreStyleBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.MyViewPageTransform
import com.dortera.qiancamera.utils.FileUtils
import com.dortera.qiancamera.utils.ImageSavePath
import com.dortera.qiancamera.utils.DensityUtils
import app.listener.ItemClickListener
import manager.UploadManager
import manager.UserManager
import com.luck.picture.lib.config.PictureMimeType
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Locale

class HomeTintActivity : BaseActivity(), View.OnClickListener {

    private val viewCache = mutableMapOf<Int, View?>()// 视图缓存

    private var adapter: HomeTintAdapter? = null
    private val hotStyles = mutableListOf<HotStyleBean>()
    private val preStyles = mutableListOf<PreStyleBean>()
    /**
     * Taken from CURRENT_INDEX, default 0, and copied into currentPosition.
     */
    private var initialPosition = 0
    private var currentPosition = 0
    // The style shown when the button was tapped; the upload's result is sent for it.
    private var unlockPosition = 0
    private var currentPage: Int = 0

    /**
     * Reads the style list, page and index. currentPosition starts at the given index so
     * title and indicator match before any page is selected.
     */
    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        extras?.let {
            it.getParcelableArrayList<HotStyleBean>("HOT_STYLE_DATA")
                ?.let { it1 -> hotStyles.addAll(it1) }
            initialPosition = it.getInt("CURRENT_INDEX", 0)
            currentPage = it.getInt("CURRENT_PAGE", 0)
            currentPosition = initialPosition
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home_tint
    }

    override fun initView() {
        // An empty style list leaves the title unset instead of indexing into an empty list.
        if (hotStyles.size > 0) {
            ((getCachedView(R.id.tv_title)) as TextView).text = hotStyles[currentPosition].name
        }
        (getCachedView(R.id.iv_left_icon) as ImageView).visibility = View.VISIBLE
        ((getCachedView(R.id.iv_left_icon)) as ImageView).setImageResource(R.mipmap.ic_arrow_back)
        ((getCachedView(R.id.iv_left_icon)) as ImageView).setOnClickListener { onBackClick(it) }
        adapter = HomeTintAdapter(this, preStyles)
        // Tapping an item moves currentPosition to that item and starts the same permission and
        // picker flow as the button.
        adapter?.setItemClickListenerTint(object : ItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                currentPosition = position
                requestPickPermissions()
            }
        })
        ((getCachedView(R.id.btn)) as Button).postDelayed(
            { startPulseAnimation() }, 300
        )

        val viewPager2: ViewPager2 = (getCachedView(R.id.vp2)) as ViewPager2
        viewPager2.adapter = adapter
        viewPager2.setClipChildren(true)
        viewPager2.setOffscreenPageLimit(3)
        viewPager2.setPageTransformer(MyViewPageTransform())
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. The 40 dp side padding
        // with clipToPadding off lets the neighbouring pages show at the edges. For example, with
        // dp2px(40) = 120 on a pager 1080 pixels wide, each page is 840 wide.
        val view = viewPager2.getChildAt(0) as RecyclerView
        val padding = DensityUtils.dp2px(40)
        view.setPadding(padding, 0, padding, 0)
        view.setClipToPadding(false)
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Each selection updates the indicator, currentPosition and the title together, so a
            // later button tap uses the page now shown.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                ((getCachedView(R.id.pageIndicatorView)) as PageIndicatorView).selection = position
                currentPosition = position
                if (hotStyles.size > 0) {
                    ((getCachedView(R.id.tv_title)) as TextView).text =
                        hotStyles[position].name
                }
            }
        })

        ((getCachedView(R.id.pageIndicatorView)) as PageIndicatorView).count = hotStyles.size

        // Builds one PreStyleBean per hot style, in the same order, so pager position i maps to
        // both hotStyles[i] and preStyles[i].
        for (i in 0 until hotStyles.size) {
            val hotStyle = hotStyles[i]
            val preStyle = PreStyleBean(
                1, hotStyle.effectUrl,
                hotStyle.imageUrl, hotStyle.imageid,
                hotStyle.lock, hotStyle.name, hotStyle.remark,
                false
            )
            preStyles.add(preStyle)
        }
        ((getCachedView(R.id.pageIndicatorView)) as PageIndicatorView).selection = currentPosition
        // preStyles was handed to the adapter before the loop filled it. The adapter is therefore
        // told of the change here, and only after that is the pager moved to currentPosition.
        adapter?.notifyDataSetChanged()
        (getCachedView(R.id.vp2) as ViewPager2).setCurrentItem(currentPosition, true)
        initButtonListener()
    }

    /**
     * 处理按钮监听器
     */
    private fun initButtonListener() {
        ((getCachedView(R.id.btn)) as Button).setOnClickListener(this)
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the callback registered in segmentImage, which refers to this activity.
        UploadManager.getInstance()?.setCallback(null)
    }

    /**
     * 开始按钮动画
     */
    private fun startPulseAnimation() {
        // repeat(-1) keeps the 500 ms pulse going with no end.
        YoYo.with(Techniques.Pulse)
            .duration(500)
            .repeat(-1)
            .playOn((getCachedView(R.id.btn)) as Button)
    }

    /**
     * 返回按钮
     */
    private fun onBackClick(view: View) {
        finish()
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.btn -> {
                    unlockPosition = currentPosition
                    requestPickPermissions()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 matches forResult(188) in openPictureSelector. Cancelled results and other request
        // codes are ignored.
        if (requestCode == 188) {
            if (resultCode == RESULT_OK) {
                try {
                    // An empty selection makes result[0] throw, and the catch turns that into the
                    // same toast as a bad image.
                    val result: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    val imagePath = result[0].path
                    compressImage(imagePath)
                } catch (e: Exception) {
                    showToast("图片异常，请重新上传")
                }
            }
        }
    }

    private fun compressImage(largeImageStr: String) {
        // Without a login, LoadingActivity opens and nothing is compressed or uploaded.
        if (!UserManager.getInstance().isLogin()) {
            openActivity(LoadingActivity::class.java)
            return
        }
        val cacheFile = FileUtils.getCacheDir(this)
        // Luban leaves files under 100 KB alone (ignoreBy) and compresses only the paths that
        // isNotGifPath accepts. Output goes to the app cache directory, and onSuccess passes the
        // file path on to segmentImage.
        Luban.with(this)
            .load(largeImageStr)
            .ignoreBy(100)
            .setTargetDir(cacheFile.path)
            .filter { isNotGifPath(it) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File?) {
                    // A null file is dropped without a message.
                    file?.let {
                        segmentImage(it.path)
                    }
                }

                override fun onError(e: Throwable?) {
                    showToast("图片异常，请重新上传")
                }
            }).launch()
    }

    private fun isNotGifPath(path: String): Boolean {
        // Returns false for an empty path or for any path containing ".gif" in any letter case.
        // For example, "x/Y.GIF" gives false and "x/y.jpg" gives true.
        return !(TextUtils.isEmpty(path) || path.lowercase(Locale.ROOT)
            .contains(".gif"))
    }

    private fun requestPickPermissions() {
        // RxPermissions emits true only when both permissions are granted. A false value shows the
        // denied hint instead of the picker.
        RxPermissions(this)
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe { granted: Boolean -> this.openPictureSelector(granted) }
    }

    /**
     * 打开图片选择器
     */
    private fun openPictureSelector(granted: Boolean) {
        if (granted) {
            val selectorStyle = PictureWindowAnimationStyle()
            selectorStyle.ofAllAnimation(
                com.luck.picture.lib.R.anim.picture_anim_up_in,
                com.luck.picture.lib.R.anim.picture_anim_down_out
            )
            // Opens the gallery for images only, with a camera entry and cropping turned off. The
            // choice comes back through onActivityResult with request code 188.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_WeChat_style)
                .isWeChatStyle(true)
                .isCamera(true)
                .isEnableCrop(false)
                .showCropFrame(false)
                .setPictureWindowAnimationStyle(selectorStyle)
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
                .compressSavePath(ImageSavePath.getSavePath())
                .forResult(188)
        } else {
            showPermissionDeniedHint("照相、存储")
        }
    }

    private fun segmentImage(imagePath: String?) {
        UploadManager.getInstance()?.let {
            // The upload starts first and the callback is set right after it. Both outcomes run on
            // the UI thread, because they show toasts or start an activity.
            it.upload(PhotoConstant.BODY_SEG.name, imagePath)
            it.setCallback(object : UploadManager.UploadCallback {
                override fun onSuccess(imgUrl: String?) {
                    runOnUiThread {
                        // A null or empty URL counts as a failure and ends here with a toast.
                        if (TextUtils.isEmpty(imgUrl)) {
                            showToast("图片异常，请重新添加")
                            return@runOnUiThread
                        }
                        // unlockPosition is the style shown when the button was tapped. A null
                        // imageid throws here.
                        if (preStyles.size > 0) {
                            // Builds the extras for PeopleImgActivity: the uploaded URL, the
                            // chosen style's imageid as PICID, and the fixed values TYPE 0 and
                            // TYPE_ID 1.
                            val bundle = Bundle()
                            bundle.putString("image_path", imgUrl)
                            val effectId = preStyles[unlockPosition].imageid!!
                            bundle.putInt("PICID", effectId)
                            bundle.putInt("TYPE", 0)
                            bundle.putInt("TYPE_ID", 1)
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

    fun getCachedView(key: Int): View? {
        // Only non-null lookups are cached, so a view that is missing now is searched for again on
        // the next call.
        var cachedView = viewCache[key]
        if (cachedView == null) {
            val view = findViewById<View>(key)
            if (view != null) {
                cachedView = view
                viewCache[key] = cachedView
            }
        }
        return cachedView
    }

}
