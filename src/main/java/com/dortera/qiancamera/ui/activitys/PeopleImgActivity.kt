/*
 * Lets the user place a segmented person image over a chosen background, then saves the composed
 * result. A presenter fetches the style list into showHotStyle and returns segmentation results to
 * showDealResult. A sticker container placed in hot_container shows the person image. A horizontal
 * list of background items and a tab row of their groups are kept in sync in both directions.
 * Picking a photo runs a flow of gallery result, Luban compression, upload and then segmentation.
 * Saving captures hot_root to a JPEG, uploads it, and opens SaveStyleActivity with the returned
 * URL.
 */
package com.dortera.qiancamera.ui.activitys

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.mvp.model.HotStyleBean
import com.dortera.qiancamera.mvp.model.HotStyleMsgBean
import com.dortera.qiancamera.mvp.model.HotStyleTypesBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.StickerContainer
import com.dortera.qiancamera.ui.widgets.stickerview.IStickerOperation
import com.dortera.qiancamera.utils.FileUtils
import com.dortera.qiancamera.utils.ImageSavePath
import app.adapter.HotStyleAdapter3
import app.adapter.TabAdapter
import app.presenter.ImagePresenter
import image.ImageLoader
import manager.UploadManager
import manager.UserManager
import view.PeopleImgView
import kotlinx.android.synthetic.main.activity_people.*
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.config.PictureMimeType
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Locale

/**
 * Acts as the presenter's view and as the listener for both adapters, so presenter results and
 * list taps all arrive here on the activity.
 */
class PeopleImgActivity : BaseActivity(), PeopleImgView, HotStyleAdapter3.HotStyleItemClickListener,
    TabAdapter.TabSelectListener {

    private var imagePath: String? = null
    /**
     * Read from the TYPE extra; a value of 0 makes showHotStyle preselect the item whose imageid
     * equals picId.
     */
    private var type  = -1
    private var picId = -1
    /**
     * Both picId and typeId come from extras and are passed unchanged to fetchHotStyle.
     */
    private var typeId = -1

    private val peopleImgPresenter : ImagePresenter by lazy {
        ImagePresenter()
    }
    private lateinit var peopleImgAdapter : HotStyleAdapter3
    private lateinit var peopleTabAdapter : TabAdapter
    private lateinit var stickerContainer : StickerContainer

    /**
     * Sent as the upload type in saveCollage and forwarded as STYLE_TYPE; nothing in this class
     * assigns it again.
     */
    private var styleType : String = "hair"

    /**
     * Index 0 holds the locally built "无背景" entry and the fetched images follow, so image
     * positions are one higher than in data.images.
     */
    private val hotList = ArrayList<HotStyleBean>()
    private val typeList = ArrayList<HotStyleTypesBean>()

    private var peopleLayoutManager: RecyclerView.LayoutManager? = null
    private var tabLayoutManager: RecyclerView.LayoutManager? = null
    private var peopleScroller: LinearSmoothScroller? = null
    private var tabScroller: LinearSmoothScroller? = null
    /**
     * True only after a finger drag starts on rv_people; programmatic selections reset it so their
     * scrolls do not move the tab row.
     */
    private var userScrolling = false


    // 根据 typeId 查找对应的 Tab 索引
    private fun findTabPosition(typeId: Int): Int {
        if (typeList.size > 0){
            for (i in typeList.indices) {
                if (typeId == typeList[i].id) {
                    return i // 找到分组，返回其在 typeList 中的索引
                }
            }
        }
        // Also the result when typeList is empty, so callers always get a usable index.
        return 0 // 未找到，默认返回第一个 Tab
    }


    // 初始化RecyclerView配置
    private fun initRecyclerViews() {
        // SNAP_TO_START makes a smooth scroll stop with the target item at the leading edge
        // instead of just bringing it into view.
        peopleScroller = object : LinearSmoothScroller(this) {
            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }

        tabScroller = object : LinearSmoothScroller(this) {
            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }

        peopleLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_people.layoutManager = peopleLayoutManager
        peopleImgAdapter = HotStyleAdapter3(hotList)
        rv_people.adapter = peopleImgAdapter
        peopleImgAdapter.setItemClickListener(this)

        tabLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_tab.layoutManager = tabLayoutManager
        peopleTabAdapter = TabAdapter(this, typeList)
        rv_tab.adapter = peopleTabAdapter
        peopleTabAdapter.setOnTabSelectListener(this)

        // Keeps the tab row following the image list during manual scrolling; the group of the
        // last visible image decides which tab is highlighted.
        rv_people.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastPos =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Scrolls started by onItemClick or onTabSelected leave userScrolling false, so
                // they end here and do not loop back into the tab row.
                if (!userScrolling) return
                peopleTabAdapter.selectTab(findTabPosition(hotList[lastPos].typeId))
                tabScroller?.targetPosition = findTabPosition(hotList[lastPos].typeId)
                tabLayoutManager?.startSmoothScroll(tabScroller)
            }
        })
    }


    /**
     * Loads the item's effect image as the background in iv_bg and its optional topUrl as a
     * foreground bitmap on the sticker container.
     */
    private fun showStickerImage(bean: HotStyleBean){
        bean.effectUrl?.let { ImageLoader.loadImage(this, it, iv_bg) }
        bean.topUrl?.let {
            ImageLoader.loadBitmap(this, it, object :
                CustomTarget<Bitmap>(){
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(canvasBmp: Bitmap, transition: Transition<in Bitmap>?) {
                    stickerContainer.addFgImg(canvasBmp)
                }

            })
        } ?: stickerContainer.removeFgImg()
    }

    override fun initView() {
        peopleImgPresenter.attachView(this)
        tv_title.text = "人像抠图"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            finish()
        }
        iv_right_text.visibility = View.VISIBLE
        iv_right_text.text = "保存"
        iv_right_text.setOnClickListener { saveCollage() }

        // The loading indicator is dismissed in showDealResult once the initial bodySeg result
        // arrives.
        showLoading("加载中...")
        imagePath?.let {
            peopleImgPresenter.dealImageDefault("bodySeg", it)
        }
        // Created before initRecyclerViews and fetchHotStyle, because showHotStyle calls
        // showStickerImage, which uses stickerContainer.
        stickerContainer = StickerContainer(this)
        stickerContainer.getStickerImageView().setOnSelectListener(object :
            IStickerOperation {
            override fun onSelect(tag: String) {
            }

            override fun onDelete() {
                stickerContainer.showAddImage()
            }
        })
        stickerContainer.setIAddClickListener {
            openPictureSelector()
        }
        hot_container.addView(stickerContainer)
        initRecyclerViews()
        peopleImgPresenter.fetchHotStyle(picId, typeId)
    }

    /**
     * 图片压缩
     * @param filePath
     */
    private fun compressAndUpload(filePath: String, imageType: String) {
        // The compressed file is written into the same image directory that saveCollage uses.
        val imageDir = FileUtils.getImageDir(this)
        Luban.with(this)
            .load(filePath)
            .ignoreBy(100)
            .setTargetDir(imageDir.path)  // 输出目录
            .filter { path -> isNotGif(path) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    // 压缩开始前调用
                }

                // Only a non-null result continues to upload; processImage receives the compressed
                // file's path, not the original one.
                override fun onSuccess(file: File?) {
                    // 压缩成功后的调用
                    file?.let {
                        val filePath = it.path
                        processImage(filePath, imageType)
                    }
                }

                // Only clears the loading state; no message is shown for a compression failure.
                override fun onError(e: Throwable?) {
                    // 当压缩过程出现问题时调用
                    dismissLoading()
                }
            }).launch()
    }

    /**
     * Returns false for an empty or null path as well as for any ".gif" name, compared in lower
     * case so ".GIF" matches too.
     */
    private fun isNotGif(photoPath: String?): Boolean {
        return !(TextUtils.isEmpty(photoPath)
                || photoPath!!.lowercase(Locale.ROOT).endsWith(".gif"))
    }

    /**
     * 打开图片选择器
     */
    private fun openPictureSelector() {
        // Set custom enter and exit animation styles
        val pictureWindowAnimationStyle = PictureWindowAnimationStyle()
        pictureWindowAnimationStyle.ofAllAnimation(
            com.luck.picture.lib.R.anim.picture_anim_up_in,
            com.luck.picture.lib.R.anim.picture_anim_down_out
        )
        // The selection comes back through onActivityResult under request code 188, which must
        // match the branch there.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_WeChat_style)
            .isWeChatStyle(true)
            .isCamera(true)
            .isEnableCrop(false)
            .showCropFrame(false)
            .setPictureWindowAnimationStyle(pictureWindowAnimationStyle)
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
    }

    /**
     * Uploads through the UploadManager singleton; nothing runs, and loading stays visible, if
     * getInstance returns null.
     */
    private fun processImage(path: String, imageType: String) {

        UploadManager.getInstance()?.let { manager ->
        manager.upload(imageType, path)
        manager.setCallback(object : UploadManager.UploadCallback {
            override fun onSuccess(url: String?) {
                // The callback's work is posted to the main thread because it touches views and
                // starts activities.
                runOnUiThread {
                    if (TextUtils.isEmpty(url)){
                        dismissLoading()
                        showToast("图片异常，请重新添加")
                    }else{
                        // A bodySeg upload is a newly picked photo, so its URL goes back to the
                        // presenter for segmentation. Any other type comes from saveCollage and
                        // leads to SaveStyleActivity.
                        if (imageType == "bodySeg") {
                            peopleImgPresenter.dealImageDefault(imageType, url!!)
                        }else{
                            dismissLoading()
                            val bundle = Bundle()
                            bundle.putString("IMG_URL", url)
                            bundle.putString("STYLE_TYPE", styleType)
                            openActivity(SaveStyleActivity::class.java, bundle)
                        }

                    }
                }
            }

            override fun onError(errorInfo: String) {
                runOnUiThread {
                    dismissLoading()
                    showToast(errorInfo)
                }
            }
        })}
    }



    /**
     * Renders hot_root, which holds the background and the sticker, through its drawing cache into
     * a timestamped JPEG, for example "1700000000000.jpeg". It then sends that file through
     * compressAndUpload using styleType.
     */
    fun saveCollage(){
        // Called before the cache is built so that the hidden elements of the sticker container
        // are not drawn into the saved image.
        stickerContainer.setAllShown(false)
        showLoading("加载中...")
        hot_root.invalidate()
        hot_root.isDrawingCacheEnabled = true
        hot_root.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        hot_root.buildDrawingCache()
        val bitmap = hot_root.drawingCache
        val fileName =  System.currentTimeMillis().toString() + ".jpeg"
        val imageDir = FileUtils.getImageDir(this)
        FileUtils.saveBitmap(imageDir.path, fileName, bitmap)
        compressAndUpload(imageDir.path + File.separator + fileName,styleType)
    }


    override fun onItemClick(position: Int) {
        if (hotList.size > 0) {
            // Cleared first so the smooth scroll of rv_people below does not start tab syncing in
            // onScrolled.
            userScrolling = false
            peopleImgAdapter.selectItem(position)
            peopleTabAdapter.selectTab(findTabPosition(hotList[position].typeId))
            showStickerImage(hotList[position])
            tabScroller?.targetPosition = findTabPosition(hotList[position].typeId)
            tabLayoutManager?.startSmoothScroll(tabScroller)
            peopleScroller?.targetPosition = position
            peopleLayoutManager?.startSmoothScroll(peopleScroller)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_people
    }

    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.let {
            // image_path is the photo that initView sends for bodySeg segmentation on startup.
            imagePath = it.getString("image_path", "")
            type = it.getInt("TYPE", -1)
            picId = it.getInt("PICID", -1)
            typeId = it.getInt("TYPE_ID", -1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            188 -> {
                if (resultCode == RESULT_OK) {
                    try {
                        // Only the first selected item is used; an empty or missing result throws
                        // and falls into the catch, which shows a toast.
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        val selectMedia = selectList[0]
                        val path = selectMedia.path
                        // Upload needs a logged-in user; otherwise LoadingActivity opens and the
                        // picked photo is dropped.
                        if (UserManager.getInstance().isLogin()){
                            showLoading("加载中...")
                            compressAndUpload(path, "bodySeg")
                        }else{
                            openActivity(LoadingActivity::class.java)
                        }
                    } catch (e: Exception) {
                        showToast("图片异常，请重新上传")
                    }
                }
            }
        }
    }

    override fun showHotStyle(data: HotStyleMsgBean) {
        // typeList is replaced on each call, while hotList is only appended to.
        typeList.clear()
        typeList.addAll(data.types)
        // hotList is filled only after initRecyclerViews has created the adapters. initView calls
        // initRecyclerViews before fetchHotStyle for this reason.
        if (this::peopleImgAdapter.isInitialized) {
            val bean = HotStyleBean()
            bean.name = "无背景"
            bean.effectUrl = "http://static.imagehost.example/assets/img/bg_list_none.png"
            bean.imageUrl = "http://static.imagehost.example/assets/img/bg_list_none.png"
            hotList.add(bean)
            hotList.addAll(data.images)
            if (hotList.size > 0) {
                // For TYPE 0, the first item matching picId is selected, scrolled to and shown,
                // and the method returns at once. The notifyDataSetChanged calls after the loop
                // run only when no item matches.
                if (type == 0) {
                    hotList.forEachIndexed { index, hotStyleBean ->
                        if (picId == hotStyleBean.imageid) {
                            peopleImgAdapter.selectItem(index)
                            peopleTabAdapter.selectTab(findTabPosition(hotList[index].typeId))
                            rv_people.scrollToPosition(index)
                            showStickerImage(hotList[index])
                            return
                        }
                    }
                    peopleTabAdapter.notifyDataSetChanged()
                    peopleImgAdapter.notifyDataSetChanged()
                }else{
                    // For any other TYPE, the leading "无背景" item is selected and shown.
                    peopleImgAdapter.selectItem(0)
                    showStickerImage(hotList[0])
                    peopleTabAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Shows the segmented person image from outUrl on the sticker. If the sticker was deleted, it
     * first rebuilds the sticker view and rewires its add and delete listeners, matching the setup
     * in initView.
     */
    override fun showDealResult(data: DealImageBean) {
        if (isFinishing) return
        ImageLoader.loadBitmap(this, data.outUrl, object :CustomTarget<Bitmap>(){
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(canvasBmp: Bitmap, transition: Transition<in Bitmap>?) {
                if (stickerContainer.isDelete()){
                    stickerContainer.hideAddImage()
                    stickerContainer.addStickerImageView()
                    stickerContainer.setIAddClickListener {
                        openPictureSelector()
                    }
                    stickerContainer.getStickerImageView().setOnSelectListener(object : IStickerOperation{
                        override fun onDelete() {
                            stickerContainer.showAddImage()
                        }

                        override fun onSelect(tag: String) {

                        }

                    })
                }
                // The aspect ratio lets the sticker view resize to the image; for example, a
                // 600×800 bitmap gives 0.75.
                val scale = canvasBmp.width.toFloat() / canvasBmp.height
                stickerContainer.getStickerImageView().changeSelfLp(scale)
                stickerContainer.setImageBitmap(canvasBmp)
            }

        })
        // Runs right after the bitmap load starts, not when it finishes.
        dismissLoading()
    }

    override fun onHotStyleError() {

    }

    /**
     * Tapping a tab highlights it and scrolls the image list so that the group's first image is at
     * the leading edge.
     */
    override fun onTabSelected(tabIndex: Int) {
        if (typeList.size > 0) {
            userScrolling = false
            peopleTabAdapter.selectTab(tabIndex)
            peopleScroller?.targetPosition = findImagePosition(tabIndex)
            peopleLayoutManager?.startSmoothScroll(peopleScroller)
        }
    }

    // 根据 Tab 索引计算该分组第一张图片的位置（+1 跳过首项“无背景”）
    private fun findImagePosition(tabIndex: Int): Int {
        // Tab 0 maps to position 0, the "无背景" entry, rather than to its first image at position 1.
        if (tabIndex == 0) return 0
        try {
            var start = 0
            if (tabIndex >= 0) {
                var index = 0
                // Adds imageCount for tabs 0 through tabIndex, then takes the selected tab's own
                // count back off, leaving the sum of the earlier groups. For counts [3, 4, 5] and
                // tabIndex 2, this gives 3+4+5−5 = 7, and adding 1 for the leading entry gives 8.
                while (index < tabIndex + 1) {
                    start += typeList[index].imageCount
                    if (tabIndex == index) {
                        start -= typeList[index].imageCount
                    }
                    index++
                }
            }
            start += 1
            // Clamps the position to the last item when the counts point past the end of hotList.
            if (start >= hotList.size) {
                start -= 1
            }
            return start
        } catch (e: Exception) {
            return 0
        }
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        peopleImgPresenter.detachView()
        // Removes this activity's callback from the shared upload manager so that later results do
        // not reach a destroyed activity.
        UploadManager.getInstance()?.setCallback(null)
    }

}
