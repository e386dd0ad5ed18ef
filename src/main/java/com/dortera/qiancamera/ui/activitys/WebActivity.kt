package com.dortera.qiancamera.ui.activitys

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.dortera.qiancamera.R
import com.dortera.qiancamera.ui.activitys.base.BaseActivity

/**
 * Shows the page at web_url under the title web_title.
 */
class WebActivity : BaseActivity() {
    private var webTitle: String? = null
    private var webUrl: String? = null

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun isToolbarEnabled(): Boolean = false

    override fun readExtras(extras: Bundle?) {
        webTitle = extras?.getString("web_title")
        webUrl = extras?.getString("web_url")
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = webTitle
        val webView = findViewById<WebView>(R.id.web_view)
        webView.webViewClient = WebViewClient()
        webUrl?.let { webView.loadUrl(it) }
    }
}
