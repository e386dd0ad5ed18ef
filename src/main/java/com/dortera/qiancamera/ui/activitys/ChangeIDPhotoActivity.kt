/*
 * Lets the user pick a background colour and a size for an ID photo, asks the presenter to
 * regenerate it, and saves the result. The extras supply the starting size code, colour name,
 * remote path, local image path and a photo bean, and the local image is shown first. Each colour
 * or size tap updates the color or inch field and calls the presenter's generateIdPhoto. The
 * answer arrives in showIdPhoto, which replaces the bean, colour, size and preview. The next
 * button generates a photo when there is no bean; otherwise it downloads the bean's result, saves
 * it locally, uploads it and has the presenter save it, after which onSaveSuccess closes the
 * screen.
 */
package com.dortera.qiancamera.ui.activitys

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.BgColorAdapter
import app.adapter.InchAdapter
import app.presenter.IdPhotoPresenter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dortera.qiancamera.R
import com.dortera.qiancamera.common.ScanConstant
import com.dortera.qiancamera.mvp.model.IDPhotoBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.DateUtils
import com.dortera.qiancamera.utils.ImageUtils
import com.dortera.qiancamera.utils.ToastUtils
import click.ClickGuard
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import manager.UploadManager
import contract.IdPhotoView
import kotlinx.android.synthetic.main.activity_change_id_photo.*

/**
 * 更换证件照背景颜色
 */
class ChangeIDPhotoActivity : BaseActivity(), IdPhotoView, View.OnClickListener,
    BgColorAdapter.OnColorClickListener,
    InchAdapter.OnItemClickListener {

    private val bgColorList: MutableList<String> = ArrayList()
    private var bgColorAdapter: BgColorAdapter? = null
    private val inchList: MutableList<String> = ArrayList()
    private var inchAdapter: InchAdapter? = null
    // Size code sent to the presenter: 1, 2, 3 or 5, as mapped in onItemClick. It stays 1 unless
    // extras or a generated photo change it.
    private var inch = 1
    // Colour name in the lowercase form that onColorClick sets and that the file-name switch in
    // saveIdPhotoToAlbum expects.
    private var color: String? = "blue"
    private var ossPath: String? = null
    private var imagePath: String? = null
    private val changeIDPresenter: IdPhotoPresenter by lazy { IdPhotoPresenter() }
    // Null until it is supplied by extras or returned to showIdPhoto; whether it is set decides
    // what the next button does.
    private var idPhotoBean: IDPhotoBean? = null
    private var waterMarkEnabled = false

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        extras?.run {
            // The size extra is required whenever extras exist: !! throws if it is missing, and
            // toInt throws if it is not a number.
            inch = getString(IMAGE_PHOTO_INCH)!!.toInt()
            color = getString(IMAGE_PHOTO_COLOR)
            ossPath = getString(IMAGE_OSS_PATH)
            imagePath = getString(IMAGE_THIRD_PATH)
            // The cast is to a non-nullable type, so whenever extras are present this extra must
            // hold an IDPhotoBean.
            idPhotoBean = getSerializable(SUB_PHOTO_BEAN) as IDPhotoBean
        }
    }

    override fun onStateReset() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_id_photo
    }

    override fun initView() {
        // The presenter is attached before initViews registers the list listeners, because their
        // taps can already call generateIdPhoto.
        changeIDPresenter.attachView(this)
        setClickListeners()
        initViews()
    }

    // Latest decoded preview, replaced both by the initial load and by each generated photo.
    private var bitmap: Bitmap? = null

    private fun setClickListeners() {
        iv_back.setOnClickListener(this)
        iv_next.setOnClickListener(this)
    }

    private fun initViews() {
        // The order must match onColorClick: 0 blue, 1 red, 2 white, 3 blue_gradual.
        bgColorList.add("#00BFF3")
        bgColorList.add("#FF0000")
        bgColorList.add("#FFFFFF")
        bgColorList.add("BLUE_GRADUAL")
        bgColorAdapter = BgColorAdapter(bgColorList)
        bgColorRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        bgColorRv.adapter = bgColorAdapter
        bgColorAdapter?.setListener(this)

        inchList.add("一寸")
        inchList.add("二寸")
        inchList.add("大一寸")
        inchList.add("小二寸")
        inchAdapter = InchAdapter(inchList)
        inchRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        inchRv.adapter = inchAdapter
        inchAdapter?.setItemClickListener(this)

        // Nothing in this class changes the flag, so the watermark stays off.
        photoWrpView.turnOnWaterMark(waterMarkEnabled)
        // Shows the local image at the current size until a generated photo replaces it in
        // showIdPhoto.
        Glide.with(getContext())
            .asBitmap()
            .load(imagePath)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    bitmap = resource
                    photoWrpView.setBitmap(bitmap, inch)
                }
            })
    }

    private fun saveIdPhotoToAlbum() {
        showLoading("加载中...")
        Glide.with(this)
            .asBitmap()
            .load(idPhotoBean!!.result)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Builds a name from size, colour and time. For example, inch 2 and color red
                    // give 二寸_红_ followed by the DateUtils date and .jpeg. Any other size code or
                    // colour adds an empty part.
                    var fileName: String = when (inch) {
                        1 -> {
                            "一寸"
                        }
                        2 -> {
                            "二寸"
                        }
                        3 -> {
                            "大一寸"
                        }
                        5 -> {
                            "小二寸"
                        }
                        else -> {
                            ""
                        }
                    }
                    color?.let {
                        fileName += when (it) {
                            "blue" -> {
                                "_蓝_"
                            }
                            "red" -> {
                                "_红_"
                            }
                            "white" -> {
                                "_白_"
                            }
                            "blue_gradual" -> {
                                "_蓝渐变_"
                            }
                            else -> {
                                ""
                            }
                        }
                    }

                    fileName += (DateUtils.format(Date()) + ".jpeg")
                    // The path of the locally saved file, not the remote result, is what gets
                    // uploaded next.
                    val imagePath = ImageUtils.saveBitmap(this@ChangeIDPhotoActivity, resource, fileName)

                    uploadPhoto(imagePath)
                }
            })

    }

    /**
     * 传入ossPath路径更换背景颜色
     */
    private fun requestMakeIdPhoto() {
        // Returns quietly without a remote path or colour, so a tap then only moves the selection
        // highlight.
        if (ossPath.isNullOrEmpty() || color.isNullOrEmpty()) {
            return
        }
        // The size code is passed as a string; for example, inch 5 becomes "5".
        changeIDPresenter.generateIdPhoto(ossPath!!, "$inch", color!!)
    }

    private fun uploadPhoto(path: String) {
        showLoading("加载中...")
        val uploadManager = UploadManager.getInstance()

        uploadManager?.upload(ScanConstant.id_photo.name, path)
        // The callback is set on the shared UploadManager instance and cleared in onDestroy. Both
        // branches switch to the UI thread before touching views.
        uploadManager?.setCallback(object : UploadManager.UploadCallback {
            override fun onSuccess(outputImageUrl: String?) {
                runOnUiThread {
                    hideLoading()
                    // The result is replaced with the uploaded URL before saveIdPhoto, so the
                    // presenter receives the uploaded copy; its success then reaches
                    // onSaveSuccess.
                    idPhotoBean!!.result = outputImageUrl
                    showToast("保存到相册成功！")
                    changeIDPresenter.saveIdPhoto(idPhotoBean!!)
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

    override fun onColorClick(pos: Int) {
        // A position outside 0 to 3 leaves color unchanged but still regenerates the photo and
        // moves the highlight.
        when (pos) {
            0 -> {
                color = "blue"
            }
            1 -> {
                color = "red"
            }
            2 -> {
                color = "white"
            }
            3 -> {
                color = "blue_gradual"
            }
        }
        requestMakeIdPhoto()
        bgColorAdapter?.setSelectedPosition(pos)
    }

    override fun onClick(v: View?) {
        // Taps that ClickGuard reports as too quick are ignored.
        if (ClickGuard.isFastClick(v)) return
        when(v?.id){
            R.id.iv_back -> {
                finish()
            }
            R.id.iv_next -> {
                // Without a bean there is nothing to save yet, so this tap requests a photo, and
                // saving needs a second tap after showIdPhoto.
                if(idPhotoBean == null){
                    requestMakeIdPhoto()
                }else{
                    saveIdPhotoToAlbum()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val uploadManager = UploadManager.getInstance()
        // Drops this screen's callback from the shared upload manager and detaches from the
        // presenter.
        uploadManager?.setCallback(null)
        changeIDPresenter.detachView()
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    // 规格编号：一寸1、二寸2、大一寸3、小二寸5
    override fun onItemClick(pos: Int) {
        // Maps the list position to a size code; for example, position 3 (小二寸) becomes 5, and
        // there is no code 4.
        when (pos) {
            0 -> {
                inch = 1
            }
            1 -> {
                inch = 2
            }
            2 -> {
                inch = 3
            }
            3 -> {
                inch = 5
            }
        }
        requestMakeIdPhoto()

        inchAdapter?.setSelectedPosition(pos)
    }

    override fun showIdPhoto(idPhoto: IDPhotoBean) {
        // Results that arrive while the screen is finishing are ignored.
        if (isFinishing) return
        idPhotoBean = idPhoto
        // Takes the returned colour and size, so a later save names the file after what was
        // generated. The value of specID must parse as an integer.
        color = idPhoto.bkColor
        inch = idPhoto.specID.toInt()
        Glide.with(getContext())
            .asBitmap()
            .load(idPhoto.result)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    bitmap = resource
                    photoWrpView.setBitmap(bitmap, inch)
                }
            })
    }

    override fun onGenerateFailed() {
        if (isFinishing) return
        showToast("网络出小差儿了~")
    }

    override fun onSaveSuccess() {
        if (isFinishing) return
        ToastUtils.show(this, "图片已保存到相册！")
        // Closes the screen after 1.5 seconds so the toast can be read. finish is posted to the UI
        // thread because a TimerTask runs on the timer's own thread.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    finish()
                }
            }
        }, 1500)
    }

    // Extra keys read in readExtras; whoever starts this screen must put the values under these
    // names.
    companion object {
        const val IMAGE_PHOTO_INCH = "image_photo_inch"
        const val IMAGE_PHOTO_COLOR = "image_photo_color"
        const val IMAGE_OSS_PATH = "image_oss_path"
        const val IMAGE_THIRD_PATH = "image_third_path"
        const val SUB_PHOTO_BEAN = "data_bean"
    }

}
