package com.dortera.qiancamera.ui.activitys

import android.view.View
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity

/**
 * The settings page of the "my" tab; it leads to the about page.
 */
class SettingsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun isToolbarEnabled(): Boolean = false

    override fun initView() {
        findViewById<View>(R.id.tv_settings_about).setOnClickListener { openActivity(AboutusActivity::class.java) }
    }
}
