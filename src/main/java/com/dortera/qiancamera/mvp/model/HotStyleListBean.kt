package com.dortera.qiancamera.mvp.model

/**
 * Reply of api/ai/homeV1List and api/ai/homepageImagePageList: one page of styles.
 */
class HotStyleListBean(
    val list: List<HotStyleBean> = emptyList()
)
