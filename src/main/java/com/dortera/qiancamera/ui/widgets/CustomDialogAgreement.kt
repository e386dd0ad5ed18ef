package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dortera.qiancamera.R

/**
 * Asks the user to accept an agreement: two buttons (dialog_btn_left, dialog_btn_right), each handed
 * with the dialog to the listener's onClick(Dialog, View).
 */
class CustomDialogAgreement(context: Context, private val listener: DialogListener) : Dialog(context) {

    init {
        setCardContent(R.layout.dialog_custom_apple)
        findViewById<View>(R.id.dialog_btn_left).setOnClickListener { listener.onClick(this, it) }
        findViewById<View>(R.id.dialog_btn_right).setOnClickListener { listener.onClick(this, it) }
    }

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.dialog_title).text = title
    }

    fun setContent(content: String) {
        findViewById<TextView>(R.id.dialog_content).text = content
    }

    fun setLeft(text: String) {
        findViewById<TextView>(R.id.dialog_btn_left).text = text
    }

    fun setLeftColor(colorRes: Int) {
        findViewById<TextView>(R.id.dialog_btn_left).setTextColor(ContextCompat.getColor(context, colorRes))
    }

    fun setRight(text: String) {
        findViewById<TextView>(R.id.dialog_btn_right).text = text
    }

    fun setRightColor(colorRes: Int) {
        findViewById<TextView>(R.id.dialog_btn_right).setTextColor(ContextCompat.getColor(context, colorRes))
    }
}
