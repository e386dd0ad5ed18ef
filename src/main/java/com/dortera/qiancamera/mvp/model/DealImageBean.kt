package com.dortera.qiancamera.mvp.model

/**
 * Reply of api/ai/dealImage: the URL of the processed image.
 */
class DealImageBean(
    val outUrl: String = ""
)
