package com.dortera.qiancamera.ui.widgets

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dortera.qiancamera.R

/**
 * Asks the user to accept an agreement: CustomDialogAsApple's two buttons, each handed with the
 * dialog to the listener's onClick(Dialog, View), and colours for them.
 */
class CustomDialogAgreement(context: Context, listener: DialogListener) : CustomDialogAsApple(context, listener) {

    override fun onButton(view: View) = listener.onClick(this, view)

    fun setLeftColor(colorRes: Int) {
        findViewById<TextView>(R.id.dialog_btn_left).setTextColor(ContextCompat.getColor(context, colorRes))
    }

    fun setRightColor(colorRes: Int) {
        findViewById<TextView>(R.id.dialog_btn_right).setTextColor(ContextCompat.getColor(context, colorRes))
    }
}
