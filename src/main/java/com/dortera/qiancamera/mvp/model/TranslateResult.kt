package com.dortera.qiancamera.mvp.model

import java.io.Serializable

/**
 * Reply of api/ai/fanyi. Serializable because it travels under "translate_data". from and to are
 * the language names shown as tabs; all holds each source line with its translation.
 */
class TranslateResult(
    val from: String = "",
    val to: String = "",
    val all: List<AllBean> = emptyList()
) : Serializable {

    class AllBean(
        val src: String = "",
        val dst: String = ""
    ) : Serializable
}
