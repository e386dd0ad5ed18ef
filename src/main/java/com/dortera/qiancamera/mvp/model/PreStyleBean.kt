package com.dortera.qiancamera.mvp.model

/**
 * One page of the style carousels (UnlockStyleActivity, HomeTintActivity), copied from a
 * HotStyleBean. type is the adapter view type (1 is bound); isOriginal flips between effectUrl and
 * imageUrl in the preview.
 */
class PreStyleBean(
    val type: Int? = null,
    val effectUrl: String? = null,
    val imageUrl: String? = null,
    val imageid: Int? = null,
    val lock: Int = 0,
    val name: String = "",
    val remark: String = "",
    var isOriginal: Boolean? = null
)
