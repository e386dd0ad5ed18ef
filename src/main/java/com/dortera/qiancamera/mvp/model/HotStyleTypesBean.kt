package com.dortera.qiancamera.mvp.model

/**
 * One style tab. imageCount is the number of images under the tab; isChecked is local selection
 * state.
 */
class HotStyleTypesBean(
    var isChecked: Boolean = false,
    val title: String = "",
    val id: Int = 0,
    val imageCount: Int = 0
)
