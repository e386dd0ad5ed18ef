package com.dortera.qiancamera.mvp.model

/**
 * One hairstyle cell in ChangeFaceActivity, built from a HairPageListBean item.
 */
class HairGridBean(
    val effectUrl: String = "",
    val imageUrl: String = "",
    val title: String = "",
    var isChecked: Boolean = false
)
