package com.dortera.qiancamera.ui.widgets

import android.content.Context
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * The spinner of a pull to refresh (header) or a load more (footer). SmartRefreshLayout 1 brought
 * a default header and footer; the v2 kernel brings none, and without them a pull never starts a
 * refresh and a last page never ends its load more.
 */
class RefreshIndicator(context: Context) : SimpleComponent(context, null, 0), RefreshHeader, RefreshFooter {

    init {
        val size = (32 * resources.displayMetrics.density).toInt()
        addView(ProgressBar(context), RelativeLayout.LayoutParams(size, size).apply { addRule(CENTER_IN_PARENT) })
    }

    /** The last page: the list ends as it is. */
    override fun setNoMoreData(noMoreData: Boolean): Boolean = true
}
