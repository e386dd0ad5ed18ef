package com.dortera.qiancamera.mvp.model

/**
 * Reply of api/ai/homeV1Msg: the background tabs and their images for PeopleImgActivity.
 */
class HotStyleMsgBean(
    val types: List<HotStyleTypesBean> = emptyList(),
    val images: List<HotStyleBean> = emptyList()
)
