/*
 * Lets the user lay a hairstyle sticker over a background photo, then capture, compress and upload
 * the result. initView attaches the presenter and adds a sticker container to hot_container. It
 * loads the background and sets up a two-page ViewPager whose pages are horizontal RecyclerViews
 * backed by femaleGridData and maleGridData, then requests page 0's list. showHairPageList splits
 * the response by sex and loads the current page's first style as the sticker. Saving runs
 * captureAndSave, then compressAndUpload, then startUpload; a loading dialog stays up until the
 * upload callback or a compression error dismisses it.
 */
package com.dortera.qiancamera.ui.activitys

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.DealImageBean
import com.dortera.qiancamera.mvp.model.HairGridBean
import com.dortera.qiancamera.mvp.model.HairPageListBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.StickerContainer
import com.dortera.qiancamera.ui.widgets.stickerview.IStickerOperation
import com.dortera.qiancamera.utils.FileUtils
import image.ImageLoader
import manager.UploadManager
import kotlinx.android.synthetic.main.activity_face.*
import app.presenter.HairStylePresenter
import view.HairStyleView
import app.adapter.HairGridAdapter
import app.adapter.RecyclerPagerAdapter
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * 换脸、换发型
 */
class ChangeFaceActivity : BaseActivity(), HairStyleView, HairGridAdapter.OnHairClickListener {

    private var imagePath: String? = null
    private var pagerAdapter: RecyclerPagerAdapter? = null
    private var leftAdapter: HairGridAdapter? = null
    private var rightAdapter: HairGridAdapter? = null
    /**
     * Mirrors the ViewPager's selected page: 0 means the female list and leftAdapter, 1 the male
     * list and rightAdapter. onItemClick and showHairPageList read it to choose a list.
     */
    private var pageIndex = 0//第一页
    private val hairStylePresenter by lazy { HairStylePresenter() }
    private lateinit var stickerContainer: StickerContainer
    /**
     * Passed to the upload and forwarded as STYLE_TYPE; nothing in this class assigns it another
     * value.
     */
    private var styleType = "hair"//换发型
    /**
     * Order is page order: index 0 is the left page and index 1 the right page, matching the
     * titles list built in initViewPager.
     */
    private val recyclerViews = ArrayList<RecyclerView>()//加载ViewpPage的数据
    private val femaleGridData: ArrayList<HairGridBean> by lazy {
        ArrayList<HairGridBean>()
    }
    private val maleGridData: ArrayList<HairGridBean> by lazy {
        ArrayList<HairGridBean>()
    }

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        // imagePath is read from the extras, defaulting to "" when the key is missing;
        // when it stays null, no background is loaded.
        extras?.run {
            imagePath = extras.getString("image_path", "")
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_face


    override fun initView() {
        hairStylePresenter.attachView(this)
        tv_title.text = "换发型"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            finish()
        }
        iv_right_text.visibility = View.VISIBLE
        iv_right_text.text = "保存"
        iv_right_text.setOnClickListener {
            captureAndSave()
        }

        // Created in code and added to hot_container, the view that captureAndSave later
        // snapshots.
        stickerContainer = StickerContainer(this)
        stickerContainer.stickerImageView.setOnSelectListener(
            object : IStickerOperation {
                override fun onDelete() {
                    // Deleting the sticker closes the whole screen rather than just removing the
                    // sticker.
                    finish()
                }

                override fun onSelect(tag: String) {

                }
            }
        )
        hot_container.addView(stickerContainer)
        imagePath?.let {
            ImageLoader.loadImage(this, it, iv_bg)
        }
        initViewPager()
        // Only page 0 is requested up front; page 1 is fetched lazily from onPageSelected.
        hairStylePresenter.loadHairPageList(0)
    }


    private fun initViewPager() {
        val faceLeftView = View.inflate(context, R.layout.item_face_left, null) as RecyclerView
        val faceRightView = View.inflate(context, R.layout.item_face_right, null) as RecyclerView
        recyclerViews.add(faceLeftView)
        recyclerViews.add(faceRightView)
        //添加头发样式布局
        faceLeftView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        faceRightView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        leftAdapter = HairGridAdapter(femaleGridData)
        rightAdapter = HairGridAdapter(maleGridData)
        faceLeftView.adapter = leftAdapter
        faceRightView.adapter = rightAdapter
        leftAdapter?.setOnItemClickListener(this)
        rightAdapter?.setOnItemClickListener(this)
        // Passed alongside recyclerViews, so its order must match the page order.
        var data = arrayListOf("女", "男")
        pagerAdapter = RecyclerPagerAdapter(data, recyclerViews)
        view_pager.adapter = pagerAdapter
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                pageIndex = position
                // A page requests its list only while its list is empty. If a response brings
                // nothing for that sex, the request repeats on every later selection of that page.
                if (pageIndex == 0 && femaleGridData.isEmpty()
                    || pageIndex == 1 && maleGridData.isEmpty()
                ) {
                    hairStylePresenter.loadHairPageList(pageIndex)
                }
            }
        })
        xtLayout.setupWithViewPager(view_pager)
    }


    /**
     * 截取贴图区域，压缩后上传
     */
    fun captureAndSave() {
        // Runs before the drawing cache is built, so whatever setAllShown(false) hides is left out
        // of the captured bitmap.
        stickerContainer.setAllShown(false)
        showLoading("加载中...")
        hot_container.invalidate()
        hot_container.isDrawingCacheEnabled = true
        hot_container.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        hot_container.buildDrawingCache()
        val bitmap = hot_container.drawingCache
        // The name comes from the current time in milliseconds, so two saves within the same
        // millisecond would share a file name.
        val imageName = System.currentTimeMillis().toString() + ".jpeg"
        val imageDir = FileUtils.getImageDir(this)
        FileUtils.saveBitmap(imageDir.path, imageName, bitmap)
        // Rebuilt from the same directory and name given to saveBitmap, so it points at the file
        // just written.
        compressAndUpload(imageDir.path + File.separator + imageName, styleType)
    }

    /**
     * Luban writes the compressed copy to the same image directory. ignoreBy(100) skips
     * compression for inputs under 100 KB, and the filter passes over GIF paths. A non-null result
     * goes to startUpload. A null result leaves the loading dialog showing, and only onError
     * dismisses it.
     */
    private fun compressAndUpload(path: String, styleType: String) {
        val imageDir = FileUtils.getImageDir(this)
        Luban.with(this)
            .load(path)
            .ignoreBy(100)
            .setTargetDir(imageDir.path)
            .filter {
                isNotGif(it)
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File?) {
                    if (file != null) {
                        startUpload(file.path, styleType)
                    }
                }

                override fun onError(e: Throwable?) {
                    dismissLoading()
                }
            }).launch()
    }


    private fun isNotGif(path: String?): Boolean {
        // Null or empty paths return false. The lowercase comparison also excludes names ending in
        // ".GIF".
        return !TextUtils.isEmpty(path) && !path!!.lowercase().endsWith(".gif")
    }

    private fun startUpload(filePath: String, styleType: String) {
        val uploadManager = UploadManager.getInstance()
        // When getInstance returns null, nothing is uploaded and the loading dialog is not
        // dismissed.
        if (uploadManager != null) {
            uploadManager.upload(styleType, filePath)
            // The callback is registered after upload is called and replaces any earlier callback
            // on the shared manager; onDestroy clears it again.
            uploadManager.setCallback(object : UploadManager.UploadCallback {
                override fun onSuccess(imgUrl: String?) {
                    // Hops to the UI thread before touching the dialog, toast or navigation, since
                    // the manager's callback thread is not guaranteed here.
                    runOnUiThread {
                        dismissLoading()
                        if (imgUrl.isNullOrEmpty()) {
                            showToast("图片异常，请重新添加")
                        } else {
                            val bundle = Bundle()
                            bundle.putString("IMG_URL", imgUrl)
                            // Reads the activity field rather than the parameter; both carry the
                            // same value because startUpload receives this field.
                            bundle.putString("STYLE_TYPE", this@ChangeFaceActivity.styleType)
                            openActivity(SaveStyleActivity::class.java, bundle)
                        }
                    }
                }

                override fun onError(errorInfo: String) {
                    runOnUiThread {
                        dismissLoading()
                        showToast(errorInfo)
                    }
                }
            })
        }
    }

    /**
     * Both adapters share this listener, so pageIndex decides which list position indexes into.
     */
    override fun onItemClick(position: Int) {
        if (pageIndex == 0) {
            leftAdapter?.selectItem(position)
            loadStickerImage(femaleGridData[position].imageUrl)
        } else {
            rightAdapter?.selectItem(position)
            loadStickerImage(maleGridData[position].imageUrl)
        }
    }

    private fun loadStickerImage(url: String) {
        ImageLoader.loadBitmap(this, url, object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {

            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Width over height; for example, a 300×400 bitmap gives 0.75. The container is
                // resized before the bitmap is set.
                val ratio = resource.width.toFloat() / resource.height
                stickerContainer.stickerImageView.changeSelfLp(ratio)
                stickerContainer.setImageBitmap(resource)
            }
        })
    }

    override fun onDealImageLoaded(data: DealImageBean) {
    }

    override fun showHairPageList(data: HairPageListBean) {

        // Entries are appended to the existing lists without clearing them. The i == 0 flag marks
        // only the response's first entry, whichever list it lands in.
        for (i in 0 until data.list.size) {
            val item = data.list[i]
            val sex = item.sex
            val gridData = HairGridBean(
                item.effectUrl,
                data.list[i].imageUrl,
                data.list[i].title,
                i == 0
            )
            // Sex 0 goes to the female list; any other value goes to the male list.
            if (sex == 0) {
                femaleGridData.add(gridData)
            } else {
                maleGridData.add(gridData)
            }
        }
        // Only the visible page's adapter is refreshed, and its first style becomes the sticker.
        // Indexing [0] requires that list to be non-empty.
        if (pageIndex == 0) {
            leftAdapter?.setItems(femaleGridData)
            leftAdapter?.notifyDataSetChanged()
            loadStickerImage(femaleGridData[0].imageUrl)
        } else {
            rightAdapter?.setItems(maleGridData)
            rightAdapter?.notifyDataSetChanged()
            loadStickerImage(maleGridData[0].imageUrl)
        }
    }

    /**
     * The base toolbar is turned off; initView builds the title bar from tv_title, iv_left_icon
     * and iv_right_text instead.
     */
    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initView.
        hairStylePresenter.detachView()
        // Clears the shared manager's callback so it no longer refers to this finished activity.
        UploadManager.getInstance()?.setCallback(null)
    }

}
