package com.dortera.qiancamera.mvp.model

/**
 * One cell of PreStyleActivity's age grid. imgSrc is either a path or a drawable id; title is the
 * age (0 for the original photo).
 */
class GridBean(
    val imgSrc: Any? = null,
    val title: Int = 0,
    var isChecked: Boolean = false
)
