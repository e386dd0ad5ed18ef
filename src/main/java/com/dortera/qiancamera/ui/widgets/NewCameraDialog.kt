package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import com.dortera.qiancamera.R

/**
 * Introduces a new feature once: the try button (tvDialogCameraPay) and the close button
 * (ivCameraBack) both go to the listener's onClick(View).
 */
class NewCameraDialog(context: Context?, private val listener: DialogListener) : Dialog(context!!) {

    init {
        setCardContent(R.layout.dialog_new_camera)
        findViewById<View>(R.id.tvDialogCameraPay).setOnClickListener { listener.onClick(it) }
        findViewById<View>(R.id.ivCameraBack).setOnClickListener { listener.onClick(it) }
    }
}
