/*
 * Shows an ID photo that has been checked, together with the problems found, both taken from the
 * starting extras. A back button closes the screen.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Bundle
import com.bumptech.glide.Glide
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import kotlinx.android.synthetic.main.activity_check_id_photo.*

//体检证件照结果
class CheckIDPhotoActivity : BaseActivity() {

    private var errorList: ArrayList<String>? = null
    private var imagePath:String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_check_id_photo
    }

    override fun readExtras(extras: Bundle?) {
        super.readExtras(extras)
        errorList = extras?.getStringArrayList("error_list")
        imagePath = extras?.getString("image_path")
    }

    override fun initView() {

        btn_back.setOnClickListener {
            finish()
        }

        // Without an image path the image view keeps what the layout gives it.
        imagePath?.let {
            Glide.with(this).load(it).into(img_check)
        }

        // Each message goes on its own line, with CRLF after every entry, including the last.
        // Without a list the text view keeps its layout text.
        errorList?.let {
            var s = StringBuilder()
            it.forEach { info ->
                s.append(info + "\r\n")
            }
            tv_result_info.text = s
        }
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }
}
