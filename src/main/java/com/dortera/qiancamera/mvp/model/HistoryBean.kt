package com.dortera.qiancamera.mvp.model

/**
 * One row of RecordActivity's history menu: an icon resource and its label.
 */
class HistoryBean(
    val img: Int = 0,
    val name: String = ""
)
