/*
 * Contact screen with a back arrow, an official-account name that can be copied, and a phone
 * number that opens the dialer. All three taps go through one onClick.
 */
package com.dortera.qiancamera.ui.activitys

import android.content.Intent
import android.net.Uri
import android.view.View
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import com.dortera.qiancamera.utils.ClipboardUtils
import kotlinx.android.synthetic.main.activity_contactus.*

class ContactusActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_contactus
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun initView() {
        tv_title.text = "联系我们"

        // The back arrow is made visible and given its icon here, and onClick finishes the screen
        // when it is tapped.
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        iv_left_icon.setOnClickListener(this)
        tv_wechat.setOnClickListener(this)
        tv_phone.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.tv_wechat -> {
                showToast("公众号已复制，请打开微信搜索关注")
                // Copies exactly the text the view shows, so changing the displayed account name
                // also changes what is copied.
                ClipboardUtils.copyText(tv_wechat.text.toString())
            }
            R.id.tv_phone -> {
                // ACTION_DIAL only fills in the dialer and makes no call, so no call permission is
                // needed. The number is read from the view's text.
                val intent = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:${tv_phone.text}")
                intent.data = data
                startActivity(intent)
            }
        }
    }
}
