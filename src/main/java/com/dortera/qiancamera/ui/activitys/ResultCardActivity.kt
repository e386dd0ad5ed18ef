/*
 * Shows a recognition result passed in as a serialized ResultCardBean: either a tappable list of
 * key/value cards or an editable text block, together with the source image. initView relies on
 * readExtras having already set resultCardBean, because every display, copy and share path does
 * nothing while it is null. Every click, including those inside the share bottom sheet, goes to
 * the single onClick dispatcher. That dispatcher toggles the image, copies the result, or fills
 * one shared ShareParams and hands it to ShareSDK. getResultText both builds the text and copies
 * it, so sharing also overwrites the clipboard.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.bumptech.glide.Glide
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.ResultCardBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.bottomDialog.BottomDialog
import com.dortera.qiancamera.utils.ImageUtils

import com.dortera.qiancamera.utils.ClipboardUtils
import image.ImageLoader

import app.adapter.ResultAdapter
import app.adapter.ResultAdapter.OnResultClickListener

import imageviewer.ImageRequester

class ResultCardActivity : BaseActivity(), View.OnClickListener, OnResultClickListener {
    /**
     * Stays null when the extras lack the "result_card_activity_bean" key, which turns the list,
     * text, image, copy and share text into no-ops or empty strings.
     */
    private var resultCardBean: ResultCardBean? = null
    
    /**
     * Assigned only in initRecyclerView, so it is initialized only when showType is 0.
     */
    private lateinit var resultCardAdapter: ResultAdapter
    /**
     * A single ShareParams instance reused by both share branches. Fields set by an earlier share
     * remain unless the next share overwrites them.
     */
    private val wechatShareParams: Platform.ShareParams by lazy {
        Platform.ShareParams()
    }

    /**
     * Created on the first share click and then reused, so later clicks only call show() again.
     */
    private var bottomDialog: BottomDialog? = null

    /**
     * The bundle is the intent's extras. Without the bean every resultCardBean?.let block below
     * does nothing.
     */
    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        extras?.let {
            resultCardBean = it.getSerializable("result_card_activity_bean") as ResultCardBean?
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_result_card
    }

    /**
     * Called by ResultAdapter with the tapped row's position, which indexes cardList directly.
     * Every value in that row's map is copied, with one toast per key.
     */
    override fun onItemClick(position: Int) {
        resultCardBean?.let {
            val mapData = it.cardList[position]
            for (key in mapData.keys) {
                showToast("复制成功")
                ClipboardUtils.copyText(mapData[key])
            }
        }
    }

    override fun initView() {
        findViewCached<TextView>(R.id.tv_title).text = "识别结果"
        findViewCached<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewCached<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewCached<ImageView>(R.id.iv_left_icon).setOnClickListener(this)

        initResultContent()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        findViewCached<ImageView>(R.id.ivResultCardImg).setOnClickListener(this)
        findViewCached<TextView>(R.id.tvResultCopy).setOnClickListener(this)
        findViewCached<TextView>(R.id.tvResultPutImg).setOnClickListener(this)
        findViewCached<TextView>(R.id.tvResultShare).setOnClickListener(this)
    }

    /**
     * A showType of 0 selects the card list. Any other value shows fontText in the EditText
     * instead. The source image at innerUrl is loaded in both cases.
     */
    private fun initResultContent() {
        resultCardBean?.let {
            if (it.showType == 0) {
                findViewCached<RecyclerView>(R.id.rvResultCard).visibility = View.VISIBLE
                initRecyclerView()
            } else {
                findViewCached<EditText>(R.id.edResutltCard).visibility = View.VISIBLE
                findViewCached<EditText>(R.id.edResutltCard).setText(it.fontText)
            }
            ImageLoader.loadImage(
                this,
                it.innerUrl,
                findViewCached(R.id.ivResultCardImg)
            )
        }
    }

    /**
     * Maps a view id to the view found for it. Ids whose lookup returns null are not stored, so a
     * later call searches again.
     */
    private val viewCache = mutableMapOf<Int, View>()

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {
        // The cast is unchecked, so asking for the wrong view type fails only where the result is
        // used.
        return (viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }) as T
    }

    /**
     * Initializes the RecyclerView if the result type is a list.
     */
    private fun initRecyclerView() {
        resultCardBean?.let {
            val layoutManager = LinearLayoutManager(this)
            findViewCached<RecyclerView>(R.id.rvResultCard).layoutManager = layoutManager
            // The activity registers itself as the row click listener, so row taps come back
            // through onItemClick with their position.
            resultCardAdapter = ResultAdapter(it.cardList).apply {
                val recyclerView = findViewCached<RecyclerView>(R.id.rvResultCard)
                recyclerView.adapter = this
                setOnResultClickListener(this@ResultCardActivity)
            }
        }
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        // Ids from the share dialog layout are handled here too, because bindView sets this
        // activity as their listener.
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.tvResultShare -> {
                // The isFinishing check stops a dialog being created on an activity that is
                // closing. If that check skips creation on the first click, bottomDialog stays
                // null and show() does nothing.
                if (bottomDialog == null && !isFinishing)
                    bottomDialog = BottomDialog.create(supportFragmentManager)
                        .setViewListener(object : BottomDialog.ViewListener {
                            override fun bindView(view: View?) {
                                view?.let {
                                    it.findViewById<LinearLayout>(R.id.llDialogShareWx)
                                        .setOnClickListener(this@ResultCardActivity)
                                    it.findViewById<LinearLayout>(R.id.llDialogShareQq)
                                        .setOnClickListener(this@ResultCardActivity)
                                    it.findViewById<TextView>(R.id.tvDialogShareNext)
                                        .setOnClickListener(this@ResultCardActivity)
                                }
                            }
                        })
                        .setLayoutRes(R.layout.dialog_share)
                        .setDimAmount(0.5f)
                        .setTag("ResultCardDialog")
                bottomDialog?.show()
            }
            R.id.tvResultPutImg -> {
                // The button's own label acts as the toggle state. Any label other than the
                // collapse text counts as collapsed, so the first click shows the image and sets
                // the collapse label.
                if (TextUtils.equals(
                        findViewCached<TextView>(R.id.tvResultPutImg).text,
                        "收起图片"
                    )
                ) {
                    findViewCached<TextView>(R.id.tvResultPutImg).text = "打开图片"
                    findViewCached<ImageView>(R.id.ivResultCardImg).visibility = View.GONE
                } else {
                    findViewCached<TextView>(R.id.tvResultPutImg).text = "收起图片"
                    findViewCached<ImageView>(R.id.ivResultCardImg).visibility = View.VISIBLE
                }
            }
            R.id.tvResultCopy -> {
                showToast("复制成功")
                // getResultText() also copies the text to the clipboard
                getResultText()
            }
            R.id.ivResultCardImg -> {
                // Opens the image viewer on innerUrl, with Glide loading the full image.
                resultCardBean?.let { ImageRequester.setImage(it.innerUrl, findViewCached(R.id.ivResultCardImg)).setImageLoader(GlideImageLoader()).show(this@ResultCardActivity) }
            }
            R.id.llDialogShareWx -> {
                if (!isFinishing) {
                    bottomDialog?.dismiss()
                }
                // Fills the shared params with a fixed title, the result text and the launcher
                // icon as a bitmap. Calling getResultText here also copies that text to the
                // clipboard.
                getShareParams().let {
                    it.setShareType(1)
                    it.title = "身边万物，拍照即可识别"
                    it.text = getResultText()
                    it.imageData = ImageUtils.drawableToBitmap(ContextCompat.getDrawable(getContext()!!, R.mipmap.ic_launcher_main))
                }
                ShareSDK.getPlatform(Wechat.NAME).share(getShareParams())
            }
            R.id.llDialogShareQq -> {
                if (!isFinishing) {
                    bottomDialog?.dismiss()
                }
                // Sets the same four fields as the branch above before sharing through the
                // WechatMoments platform.
                getShareParams().let {
                    it.shareType = 1
                    it.title = "身边万物，拍照即可识别"
                    it.text = getResultText()
                    it.imageData = ImageUtils.drawableToBitmap(ContextCompat.getDrawable(getContext()!!, R.mipmap.ic_launcher_main))
                }
                ShareSDK.getPlatform(WechatMoments.NAME).share(getShareParams())
            }
            R.id.tvDialogShareNext -> {
                if (!isFinishing) {
                    bottomDialog?.dismiss()
                }
            }
        }
    }

    private fun getShareParams(): Platform.ShareParams = wechatShareParams

    /**
     * For a list result each map entry becomes one "key:value" line. For example, cardList
     * [{"a":"1"},{"b":"2"}] gives "a:1\nb:2\n". A non-list result uses fontText unchanged. The
     * text is copied to the clipboard before it is returned.
     */
    private fun getResultText(): String {
        var shareContent = ""
        resultCardBean?.let {
            shareContent = if (it.showType == 0) {
                val cardList = it.cardList
                // An empty list returns "" straight from the function, skipping the clipboard
                // copy.
                if (cardList.size > 0) {
                    val builder = StringBuilder()
                    for (mapData in cardList) {
                        for (k in mapData.keys) {
                            builder.append(k).append(":").append(mapData[k]).append("\n")
                        }
                    }
                    builder.toString()
                } else {
                    return shareContent
                }
            } else {
                it.fontText
            }
            ClipboardUtils.copyText(shareContent)
        }
        return shareContent
    }


    /**
     * Adapts ImageRequester's loading callback to Glide, binding each request to the target view's
     * context.
     */
    class GlideImageLoader : ImageRequester.ImageLoadCallback {
        override fun loadImage(iv: ImageView, url: String) {
            Glide.with(iv.context).load(url).into(iv)
        }
    }
}
