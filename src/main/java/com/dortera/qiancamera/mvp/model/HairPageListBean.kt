package com.dortera.qiancamera.mvp.model

/**
 * Reply of api/ai/hairPageList and hairPageList2.
 */
class HairPageListBean(
    val list: List<ListBean> = emptyList()
) {
    /**
     * sex is 0 for the female list and 1 for the male list.
     */
    class ListBean(
        val sex: Int = 0,
        val effectUrl: String = "",
        val imageUrl: String = "",
        val title: String = ""
    )
}
