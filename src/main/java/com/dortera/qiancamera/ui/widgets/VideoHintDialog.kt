package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dortera.qiancamera.R

/**
 * Tells what photo a video template needs before the picker opens. "取消" only closes the dialog;
 * "去上传" (dialog_btn_right) goes to the listener's onClick(Dialog, View).
 */
class VideoHintDialog(context: Context, private val listener: DialogListener) : Dialog(context) {

    init {
        setCardContent(R.layout.dialog_custom_apple)
        findViewById<TextView>(R.id.dialog_title).text = "温馨提示"
        findViewById<TextView>(R.id.dialog_content).text = "请上传一张五官清晰、无遮挡的正脸照片，效果更好哦"
        findViewById<TextView>(R.id.dialog_btn_left).text = "取消"
        findViewById<TextView>(R.id.dialog_btn_right).text = "去上传"
        findViewById<View>(R.id.dialog_btn_left).setOnClickListener { dismiss() }
        findViewById<View>(R.id.dialog_btn_right).setOnClickListener { listener.onClick(this, it) }
    }
}
