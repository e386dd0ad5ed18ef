package com.dortera.qiancamera.mvp.model

import java.io.Serializable

/**
 * Reply of api/ai/createIDPhoto and completeCreateIDPhoto. Serializable because it travels under
 * "data_bean"; the whole bean is also sent back as the completeCreateIDPhoto body, with result
 * replaced by the uploaded URL. specID is a numeric string ("1", "2", "3" or "5"). On status 600
 * errList holds the reasons the photo check failed.
 */
class IDPhotoBean(
    var result: String? = null,
    val bkColor: String = "",
    val specID: String = "",
    val errList: MutableList<String> = mutableListOf()
) : Serializable
