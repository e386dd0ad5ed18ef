/*
 * Shows the about page with a version line, a title bar the page draws itself, and links to the
 * user agreement and privacy policy. initView fills the views and then wires the clicks. onClick
 * sends the two links to WebActivity with a title and URL bundle, and closes the page when the
 * back icon is tapped. Long presses on the icon and on the version text show diagnostic toasts.
 */
package com.dortera.qiancamera.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.bytedance.hume.readapk.HumeSDK
import com.dortera.qiancamera.MintsApplication
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.AppMetaData
import com.dortera.qiancamera.utils.ToastUtils
import config.UrlConfig
import kotlinx.android.synthetic.main.activity_aboutus.*
import config.AppVersion

@SuppressLint("SetTextI18n")
class AboutusActivity : BaseActivity(), View.OnClickListener {


    override fun getLayoutId(): Int {
        return R.layout.activity_aboutus
    }

    override fun initView() {
        tvAboutasVersion.text = getString(R.string.app_name) + " v" + AppVersion.getInstance().versionName
        tv_title.text = "关于我们"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        // A long press on the icon shows two channel values: the CHANNEL_NAME manifest meta-data
        // and the HumeSDK channel. Returning true consumes the press, so no click follows it.
        ivAboutasIcon.setOnLongClickListener { v ->
            ToastUtils.show(this, "自有渠道：" + AppMetaData.getMetaData(MintsApplication.getContext(), "CHANNEL_NAME") + "\n" + " 头条渠道：" + HumeSDK.getChannel(context))
            true
        }
        tvAboutasVersion.setOnLongClickListener { v ->
            ToastUtils.show(this, "包名：com.dortera.qiancamera")
            true
        }
        initClickListeners()
    }

    /**
     * The page sets its own title text and back icon in initView, so it turns the base toolbar
     * off.
     */
    override fun isToolbarEnabled(): Boolean {
        return false
    }

    private fun initClickListeners() {
        iv_left_icon.setOnClickListener(this)
        tvAboutasService.setOnClickListener(this)
        tvAboutasPolicy.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // 跳转到用户协议页
            R.id.tvAboutasService -> {
                // WebActivity receives the page title and address under the keys web_title and
                // web_url. The policy branch below uses the same keys.
                var bundle = Bundle()
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString("web_url", UrlConfig.getAgreementUrl())
                openActivity(WebActivity::class.java, bundle)
            }
            // 跳转到隐私条约页
            R.id.tvAboutasPolicy -> {
                var bundle = Bundle()
                bundle.putString("web_title", getString(R.string.privacy_name))
                bundle.putString("web_url", UrlConfig.getPrivacyUrl())
                openActivity(WebActivity::class.java, bundle)
            }
            // 返回上一页
            R.id.iv_left_icon -> finish()

            else -> {
            }
        }
    }
}
