package com.dortera.qiancamera.mvp.model

import java.io.Serializable

/**
 * A recognition result (api/ai/dealImage as a card, and each image-history entry). Serializable
 * because it travels under "result_card_activity_bean". showType 2 is a wiki result with JD
 * products (sims), 0 a list of key/value fields (cardList), anything else plain text (fontText).
 */
class ResultCardBean(
    val showType: Int = 0,
    val innerUrl: String = "",
    val fontText: String = "",
    val cardList: List<HashMap<String, String>> = emptyList(),
    val wiki: WikiBean? = null,
    val sims: List<SimsBean> = emptyList()
) : Serializable {

    class WikiBean(
        val name: String = "",
        val baikeUrl: String = "",
        val baikeDescription: String = ""
    ) : Serializable

    /**
     * A similar JD product.
     */
    class SimsBean(
        val skuId: Long = 0,
        val skuName: String = "",
        val imageUrl: String = "",
        val wareLabel: String = "",
        val skuPrice: String = ""
    ) : Serializable
}
