package com.dortera.qiancamera.ui.widgets

import android.content.Context
import android.view.View
import com.dortera.qiancamera.R

/**
 * Confirms cancelling the automatic renewal. "再想想" only closes the dialog; the confirm button
 * (dialog_btn_right) goes to the listener's onClick(Dialog, View).
 */
class CancelOrderDialog(context: Context, listener: DialogListener) : CustomDialogAsApple(context, listener) {

    init {
        setTitle("取消自动续费")
        setContent("取消后将不再自动续费，会员到期后将无法继续使用会员特效，确定取消吗？")
        setLeft("再想想")
        setRight("确定取消")
    }

    override fun onButton(view: View) = if (view.id == R.id.dialog_btn_left) dismiss() else listener.onClick(this, view)
}
