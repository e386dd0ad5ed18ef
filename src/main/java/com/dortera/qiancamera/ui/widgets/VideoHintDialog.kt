package com.dortera.qiancamera.ui.widgets

import android.content.Context
import android.view.View
import com.dortera.qiancamera.R

/**
 * Tells what photo a video template needs before the picker opens. "取消" only closes the dialog;
 * "去上传" (dialog_btn_right) goes to the listener's onClick(Dialog, View).
 */
class VideoHintDialog(context: Context, listener: DialogListener) : CustomDialogAsApple(context, listener) {

    init {
        setTitle("温馨提示")
        setContent("请上传一张五官清晰、无遮挡的正脸照片，效果更好哦")
        setLeft("取消")
        setRight("去上传")
    }

    override fun onButton(view: View) = if (view.id == R.id.dialog_btn_left) dismiss() else listener.onClick(this, view)
}
