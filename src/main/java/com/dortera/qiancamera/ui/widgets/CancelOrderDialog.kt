package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dortera.qiancamera.R

/**
 * Confirms cancelling the automatic renewal. "再想想" only closes the dialog; the confirm button
 * (dialog_btn_right) goes to the listener's onClick(Dialog, View).
 */
class CancelOrderDialog(context: Context, private val listener: DialogListener) : Dialog(context) {

    init {
        setCardContent(R.layout.dialog_custom_apple)
        findViewById<TextView>(R.id.dialog_title).text = "取消自动续费"
        findViewById<TextView>(R.id.dialog_content).text = "取消后将不再自动续费，会员到期后将无法继续使用会员特效，确定取消吗？"
        findViewById<TextView>(R.id.dialog_btn_left).text = "再想想"
        findViewById<TextView>(R.id.dialog_btn_right).text = "确定取消"
        findViewById<View>(R.id.dialog_btn_left).setOnClickListener { dismiss() }
        findViewById<View>(R.id.dialog_btn_right).setOnClickListener { listener.onClick(this, it) }
    }
}
