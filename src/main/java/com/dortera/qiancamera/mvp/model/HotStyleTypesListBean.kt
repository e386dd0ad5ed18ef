package com.dortera.qiancamera.mvp.model

/**
 * Reply of api/ai/homeV1Types: the home style tabs.
 */
class HotStyleTypesListBean(
    val list: List<HotStyleTypesBean> = emptyList()
)
