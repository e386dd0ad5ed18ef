package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dortera.qiancamera.R

/**
 * The offer shown when the user leaves the VIP page: a price, the pay button
 * (tv_dialog_backpay) and a close button (iv_dialog_backpay_cancel), both handed to the
 * listener's onClick(View).
 */
class BackPayDialog(context: Context, private val listener: DialogListener) : Dialog(context) {

    init {
        setCardContent(R.layout.dialog_back_pay)
        findViewById<View>(R.id.tv_dialog_backpay).setOnClickListener { listener.onClick(it) }
        findViewById<View>(R.id.iv_dialog_backpay_cancel).setOnClickListener { listener.onClick(it) }
    }

    fun setContent(price: String) {
        findViewById<TextView>(R.id.tv_dialog_backpay_content).text = "¥$price"
    }
}
