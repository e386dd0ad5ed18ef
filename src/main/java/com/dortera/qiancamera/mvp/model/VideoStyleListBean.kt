package com.dortera.qiancamera.mvp.model

/**
 * Reply of api/ai/vedioPageList: one page of video templates.
 */
class VideoStyleListBean(
    val list: List<VideoStyleBean> = emptyList()
)
