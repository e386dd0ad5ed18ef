/*
 * Shows the TranslateResult passed in the translate_data extra as a bilingual list, handing its
 * all field to TranslateDetailAdapter in a RecyclerView; the back icon closes the screen.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.mvp.model.TranslateResult
import com.dortera.qiancamera.ui.activitys.base.BaseActivity
import app.adapter.TranslateDetailAdapter

/**
 * des:翻译双语对比页面
 */

class TranslateDetailActivity : BaseActivity(), View.OnClickListener {
    private var translateResult: TranslateResult? = null
    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        bundle?.let {
            // TranslateActivity puts its stored result under this key before opening this screen.
            translateResult = it.getSerializable("translate_data") as TranslateResult
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_translate_detail
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "双语对照"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        // Without a result, no adapter is set and only the title bar shows.
        translateResult?.let {
            findViewById<RecyclerView>(R.id.trans_detail_recy).adapter =
                TranslateDetailAdapter(this, it.all)
        }

    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_left_icon) {
            finish()
        }
    }
}
