/*
 * Lets the user try hair styles on a chosen photo. In initView the photo is compressed with Luban
 * and uploaded as "faceTwoFace". A successful upload stores faceResultUrl and asks the presenter
 * for hair list 0. showHairPageList adds each list to hotStyles and one tab to styleTypes, and
 * asks for list 1 once a sex-0 list has arrived. Picking a style sends faceResultUrl and that
 * style's effectUrl to the presenter, which returns a processed image in onDealImageLoaded. Save
 * takes a snapshot of the preview, uploads it under styleType and opens SaveStyleActivity with the
 * returned URL.
 */
package com.dortera.qiancamera.ui.activitys

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.mvp.model.HairPageListBean
import com.dortera.qiancamera.mvp.model.HotStyleBean
import com.dortera.qiancamera.mvp.model.HotStyleTypesBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.FileUtils

import app.adapter.HotStyleAdapter3
import app.adapter.TabAdapter
import app.presenter.HairStylePresenter
import view.HairStyleView
import image.ImageLoader
import manager.UploadManager

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import java.io.File
import java.util.Locale

class ChangeFace2Activity : BaseActivity(), HairStyleView,
    HotStyleAdapter3.HotStyleItemClickListener, TabAdapter.TabSelectListener {

    /**
     * Local path from the "image_path" extra. It is null only when no extras bundle arrived; a
     * missing key gives an empty string.
     */
    private var imagePath: String? = null
    /**
     * URL of the uploaded source photo. It stays null until the "faceTwoFace" upload succeeds, and
     * until then style clicks send no image request.
     */
    private var faceResultUrl: String? = null
    /**
     * True only after the user drags the style list. Clicks and tab selections clear it, so their
     * programmatic scrolls do not move the tab highlight.
     */
    private var userScrolling = false
    private lateinit var styleAdapter: HotStyleAdapter3
    private var faceLayoutManager: RecyclerView.LayoutManager? = null
    private var faceSmoothScroller: LinearSmoothScroller? = null

    private lateinit var tabAdapter: TabAdapter
    private var tabLayoutManager: RecyclerView.LayoutManager? = null
    private var tabSmoothScroller: LinearSmoothScroller? = null

    private val hairStylePresenter by lazy {
        HairStylePresenter()
    }
    /**
     * Upload type for the saved snapshot. Any value other than "faceTwoFace" sends the upload
     * result to SaveStyleActivity instead of the style loader.
     */
    private var styleType = "hair"

    /**
     * Flat style list fed by every showHairPageList call, in arrival order. A list's first index
     * is found by adding up the imageCount of the tabs before it.
     */
    private val hotStyles = ArrayList<HotStyleBean>()
    /**
     * One tab per loaded list, holding its label and image count. Its indices line up with the
     * typeId (sex) values only when the sex-0 list arrives first.
     */
    private val styleTypes = ArrayList<HotStyleTypesBean>()


    /**
     * Must run before initView, because initView reads imagePath to start the first upload.
     */
    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.let {
            imagePath = it.getString("image_path", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_face2
    }

    override fun initView() {
        // The presenter is attached before any request is made, because the upload callback later
        // calls loadHotHairPageList on it.
        hairStylePresenter.attachView(this)
        findViewById<TextView>(R.id.tv_title).text = "换发型"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener {
            onBackClick(it)
        }
        findViewById<TextView>(R.id.iv_right_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.iv_right_text).text = "保存"
        findViewById<TextView>(R.id.iv_right_text).setOnClickListener {
            onSaveClick(it)
        }
        initRecyclerViews()

        // Shows the local photo right away while the compressed copy is uploaded in the
        // background.
        imagePath?.let {
            ImageLoader.loadImage(this, it, findViewById(R.id.iv_bg))
            compressAndUpload(it, "faceTwoFace")
        }
    }

    /** 女发型加载完成后再加载男发型 **/
    private fun selectDefaultStyle(data: HairPageListBean) {
        // Only called after showHairPageList has rejected an empty list, so list[0] exists.
        if (data.list[0].sex == 0) {
            hairStylePresenter.loadHotHairPageList(1)
        }
    }

    /**
     * Replaces the preview with the processed image returned for the selected style.
     */
    override fun onDealImageLoaded(data: DealImageBean) {
        ImageLoader.loadImage(this, data.outUrl, findViewById(R.id.iv_bg))
    }

    /**
     * An empty list adds no tab and requests nothing further, which stops the female-then-male
     * chain.
     */
    override fun showHairPageList(data: HairPageListBean) {
        if (data.list.isEmpty()) return
        if (data.list[0].sex == 0) {
            styleTypes.add(HotStyleTypesBean(true, " 女 ", 0, data.list.size))
        } else {
            styleTypes.add(HotStyleTypesBean(false, " 男 ", 0, data.list.size))
        }
        // Each item's sex becomes its typeId, which later serves as the tab index when the style
        // list scrolls or an item is clicked.
        for (index in data.list.indices) {
            val sex = data.list[index].sex
            val hotStyleBean = HotStyleBean().apply {
                effectUrl = data.list[index].imageUrl
                imageUrl = data.list[index].effectUrl
                name = data.list[index].title
                typeId = sex
            }
            hotStyles.add(hotStyleBean)
        }
        runOnUiThread {
            selectDefaultStyle(data)
        }
        // Only the sex-1 list, expected second, triggers the first image request and the refresh.
        // So both tabs appear together and style 0 is preselected.
        if (data.list[0].sex == 1) {
            faceResultUrl?.let {
                hairStylePresenter.loadDealImage(
                    "faceTwoFace",
                    it,
                    hotStyles[0].effectUrl.toString()
                )
            }
            tabAdapter.notifyDataSetChanged()
            styleAdapter.selectItem(0)
        }
    }

    override fun showEmpty() {
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }


    private fun initRecyclerViews() {
        // Both scrollers snap to start, so a tab or a tab's first style is brought to the leading
        // edge instead of just into view.
        faceSmoothScroller = object : LinearSmoothScroller(this) {
            // SNAP_TO_START: a smooth scroll ends with the target item at the leading edge.
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
        }
        tabSmoothScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
        }

        faceLayoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_face).apply {
            layoutManager = faceLayoutManager
        }
        styleAdapter = HotStyleAdapter3(hotStyles)
        findViewById<RecyclerView>(R.id.rv_face).apply {
            adapter = styleAdapter
        }
        styleAdapter.setItemClickListener(this)
        tabLayoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_tab).apply {
            layoutManager = tabLayoutManager
        }
        tabAdapter = TabAdapter(this, styleTypes)
        findViewById<RecyclerView>(R.id.rv_tab).apply {
            adapter = tabAdapter
        }
        tabAdapter.setOnTabSelectListener(this)
        findViewById<RecyclerView>(R.id.rv_face).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true
                }
            }

            // While the user drags, the last visible style's typeId picks the tab. For example, if
            // the female list holds 5 items and item 5 comes into view, tab 1 is selected and
            // scrolled to.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                if (userScrolling) {
                    tabAdapter.selectTab(hotStyles[lastVisibleItemPosition].typeId)
                    tabSmoothScroller?.targetPosition = hotStyles[lastVisibleItemPosition].typeId
                    tabLayoutManager?.startSmoothScroll(tabSmoothScroller)
                }
            }
        })
    }

    /**
     * Selects the item, syncs the tab to its typeId and scrolls both lists before requesting the
     * processed image.
     */
    override fun onItemClick(position: Int) {
        if (hotStyles.size > 0) {
            userScrolling = false
            styleAdapter.selectItem(position)
            tabAdapter.selectTab(hotStyles[position].typeId)
            tabSmoothScroller?.targetPosition = hotStyles[position].typeId
            tabLayoutManager?.startSmoothScroll(tabSmoothScroller)
            faceSmoothScroller?.targetPosition = position
            faceLayoutManager?.startSmoothScroll(faceSmoothScroller)
        }
        faceResultUrl?.let {
            hairStylePresenter.loadDealImage("faceTwoFace", it, hotStyles[position].effectUrl.toString())
        }
    }

    /**
     * Scrolls the style list to the first style of the chosen tab. userScrolling is cleared so
     * this scroll does not change the tab again.
     */
    override fun onTabSelected(position: Int) {
        if (styleTypes.size > 0) {
            userScrolling = false
            tabAdapter.selectTab(position)
            faceSmoothScroller?.targetPosition = getFirstImageOfTab(position)
            faceLayoutManager?.startSmoothScroll(faceSmoothScroller)
        }
    }

    /**
     * Adds up imageCount for the tabs before position. With counts 5 and 7, position 1 adds 5,
     * then adds and removes 7, giving 5. A result past the end of hotStyles is pulled back by one.
     * Any exception, such as an index beyond styleTypes, gives 0.
     */
    private fun getFirstImageOfTab(position: Int): Int {
        try {
            if (position == 0) {
                return 0
            }
            var result = 0
            if (position >= 0) {
                for (i in 0..position) {
                    result += styleTypes[i].imageCount
                    if (position == i) {
                        result -= styleTypes[i].imageCount
                    }
                    if (i == position) {
                        break
                    }
                }
            }
            if (result >= hotStyles.size) result -= 1
            return result
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * Clears the shared UploadManager callback so a finishing upload no longer reaches this
     * activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        hairStylePresenter.detachView()
        UploadManager.getInstance()?.setCallback(null)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSaveClick(view: View) {
        captureAndSave()
    }

    /**
     * ignoreBy(100) makes Luban skip compressing files under 100 KB. The filter also keeps empty
     * paths and .gif files out of compression. The loading dialog opened here is closed only by an
     * upload callback or a compression error.
     */
    private fun compressAndUpload(path: String, type: String) {
        showLoading("加载中...")
        val imageDir = FileUtils.getImageDir(this)
        Luban.with(this)
            .load(path)
            .ignoreBy(100)
            .setTargetDir(imageDir.path)
            .filter { path ->
                if (TextUtils.isEmpty(path)) false
                else !(path.lowercase(Locale.ROOT).endsWith(".gif"))
            }
            .setCompressListener(object : OnCompressListener {
                // A null file starts no upload, so the loading dialog stays open in that case.
                override fun onSuccess(file: File?) {
                    file?.let {
                        val path = it.path
                        requestFaceSwap(path, type)
                    }
                }

                // A failed compression hides the loading dialog and shows a message.
                override fun onError(e: Throwable?) {
                    hideLoading()
                    showToast("图片异常，请重新添加")
                }

                override fun onStart() {
                }
            }).launch()
    }

    /**
     * Snapshots hot_container through its drawing cache and writes it as a timestamp-named JPEG in
     * the app image dir. The file is then compressed and uploaded with styleType.
     */
    private fun captureAndSave() {
        showLoading("加载中...")

        val container = findViewById<FrameLayout>(R.id.hot_container)
        container.invalidate()
        container.isDrawingCacheEnabled = true
        container.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        container.buildDrawingCache()
        val bitmap: Bitmap = container.drawingCache
        val name = System.currentTimeMillis().toString() + ".jpeg"
        val imageDir = FileUtils.getImageDir(this)
        FileUtils.saveBitmap(imageDir.path, name, bitmap)
        compressAndUpload(imageDir.path + File.separator + name, styleType)
    }

    /**
     * Starts the upload on the shared UploadManager, then sets the callback. The type passed in
     * decides what a success does.
     */
    private fun requestFaceSwap(
        path: String,
        type: String,
    ) {
        val uploadManager = UploadManager.getInstance()
        uploadManager?.upload(type, path)
        uploadManager?.setCallback(object :
            UploadManager.UploadCallback {
            // Results are handled on the UI thread, since they touch views, the presenter and
            // navigation.
            override fun onSuccess(url: String?) {
                runOnUiThread {
                    hideLoading()
                    // The first upload records the source URL and starts the hair list chain with
                    // list 0.
                    if (type == "faceTwoFace") {
                        faceResultUrl = url
                        hairStylePresenter.loadHotHairPageList(0)
                    } else {
                        // An empty URL for a snapshot upload shows an error instead of opening the
                        // save screen.
                        if (TextUtils.isEmpty(url)) {
                            showToast("图片异常，请重新添加")
                            return@runOnUiThread
                        }
                        val bundle = Bundle().apply {
                            putString("IMG_URL", url)
                            putString("STYLE_TYPE", styleType)
                        }
                        openActivity(SaveStyleActivity::class.java, bundle)
                    }
                }
            }

            override fun onError(errorInfo: String) {
                runOnUiThread {
                    hideLoading()
                    showToast(errorInfo)
                }
            }
        })
    }
}
