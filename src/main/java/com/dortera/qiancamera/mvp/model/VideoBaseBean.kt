package com.dortera.qiancamera.mvp.model

/**
 * The video template tab titles shown by CenterFragment.
 */
class VideoBaseBean(
    val list: List<String> = emptyList()
)
