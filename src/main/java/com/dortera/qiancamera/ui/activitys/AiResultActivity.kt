/*
 * Displays one recognition result passed in as a serialized ResultCardBean: its image, the wiki
 * name and description, and a list of similar items. readExtras must store the card before
 * initView reads it; with no card, initView fills in nothing. Tapping an item opens a confirm
 * dialog that launches that item in an external app or its goods page. Tapping the image opens a
 * full-screen viewer, and the link opens the wiki page in WebActivity.
 */
package com.dortera.qiancamera.ui.activitys

import app.adapter.ShopAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import click.ClickGuard
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.appbar.AppBarLayout
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.ResultCardBean
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.ui.widgets.AppBarStateChangeListener
import com.dortera.qiancamera.ui.widgets.CustomDialogAsApple
import com.dortera.qiancamera.ui.widgets.DialogListener
import com.dortera.qiancamera.utils.JdUtils
import kotlinx.android.synthetic.main.activity_ai_scan.*
import imageviewer.ImageRequester

class AiResultActivity : BaseActivity(), View.OnClickListener, ShopAdapter.OnItemClickListener {
    /**
     * Only readExtras sets this. It stays null when the bundle lacks result_card_activity_bean,
     * and every use below goes through a null check.
     */
    private var resultCard: ResultCardBean? = null
    /**
     * Kept in a field so its own listener can dismiss it. Each item click replaces it with a new
     * dialog.
     */
    private var dialog: CustomDialogAsApple? = null

    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        if (bundle != null) {
            resultCard = bundle.getSerializable("result_card_activity_bean") as ResultCardBean?
        }
    }

    override fun getLayoutId() = R.layout.activity_ai_scan

    override fun initView() {
        tv_title.text = "查找结果"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener(this)
        iv_img.setOnClickListener(this)
        tv_jump_web.setOnClickListener(this)
        resultCard?.apply {
            Glide.with(this@AiResultActivity).load(this.innerUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv_img)
            tv_title1.text = this.wiki?.name
            // The header title follows the app bar. Fully expanded shows the fixed title, fully
            // collapsed shows the wiki name, and any state in between leaves the last text in
            // place.
            appbar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                    when (state) {
                        State.EXPANDED -> {
                            tv_title.text = "查找结果"
                        }
                        State.COLLAPSED -> {
                            tv_title.text = this@apply.wiki?.name
                        }
                        else -> {
                        }
                    }
                }
            })
            // An empty or null description shows a retry message instead of blank text.
            if (TextUtils.isEmpty(this.wiki?.baikeDescription)) {
                tv_info.text = "百科识别失败，请稍候再试"
            } else {
                tv_info.text = this.wiki?.baikeDescription
            }
            // With no similar items the whole shop section is hidden rather than showing an empty
            // list. Otherwise the adapter reports clicks back to onItemClick with the row
            // position.
            if (sims != null && sims.size > 0) {
                val adapter = ShopAdapter(sims)
                recy_shop.adapter = adapter
                recy_shop.addItemDecoration(DividerItemDecoration(this@AiResultActivity, DividerItemDecoration.VERTICAL))
                adapter.setItemClickListener(this@AiResultActivity)
            } else {
                rl_shop.visibility = View.GONE
            }
        }
    }

    override fun isToolbarEnabled() = false

    override fun onItemClick(position: Int) {
        dialog = CustomDialogAsApple(context, DialogListener {
            // The dialog closes before either button is handled. The checks skip dismiss when the
            // activity is finishing or the dialog is no longer showing.
            if (!isFinishing && dialog != null && dialog!!.isShowing) {
                dialog?.dismiss()
            }
            var bean: ResultCardBean.SimsBean
            when (it.id) {
                R.id.dialog_btn_left -> {
                    // 取消 only closes the dialog.
                }
                R.id.dialog_btn_right -> {
                    // position indexes the sims list of the current card, the same list the
                    // adapter was built from in initView, so the tapped row maps to the same
                    // entry.
                    val card = resultCard ?: return@DialogListener
                    bean = card.sims[position]
                    // If the package checked here is installed, the item opens in it by skuId.
                    // Otherwise a toast is shown and JdUtils.openGoodsPage is called with the
                    // skuId and skuName.
                    if (JdUtils.isAppInstalled(this, "com.jingdong.app.mall")) {
                        JdUtils.openInJdApp(this, bean.skuId.toString())
                    } else {
                        showToast("您未安装京东App")
                        // 未安装京东时改为打开商品页面
                        JdUtils.openGoodsPage(this, bean.skuId.toString(), bean.skuName)
                    }
                }
            }
        })
        dialog?.setTitle("提示")
        dialog?.setContent("千面相机要打开京东商城")
        dialog?.setLeft("取消")
        dialog?.setRight("打开")
        dialog?.show()
    }

    override fun onClick(view: View?) {
        // Taps that ClickGuard reports as too fast are dropped before any branch runs.
        if (ClickGuard.isFastClick(view)) return
        when (view?.id) {
            R.id.iv_left_icon -> {
                onBackPressed()
            }
            R.id.iv_img -> {
                resultCard?.apply {
                    // The viewer loads its picture through GlideImageCallback, using the same
                    // innerUrl already shown in iv_img.
                    ImageRequester.setImage(this.innerUrl, iv_img).setImageLoader(GlideImageCallback()).show(this@AiResultActivity)
                }
            }
            R.id.tv_jump_web -> {
                resultCard?.apply {
                    // Without a wiki object the link does nothing.
                    val wiki = this.wiki ?: return@apply
                    var bundle = Bundle()
                    bundle.putString("web_title", wiki.name)
                    bundle.putString("web_url", wiki.baikeUrl)
                    openActivity(WebActivity::class.java, bundle)
                }
            }
        }
    }

    /**
     * Declared as a nested class, not an inner one, so it holds no reference to the activity. It
     * passes the ImageView's own context to Glide.
     */
    class GlideImageCallback : ImageRequester.ImageLoadCallback {
        override fun loadImage(iv: ImageView, url: String) {
            Glide.with(iv.context).load(url).into(iv)
        }
    }
}
