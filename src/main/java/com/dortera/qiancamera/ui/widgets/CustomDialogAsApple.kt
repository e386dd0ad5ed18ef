package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dortera.qiancamera.R

/**
 * A question with two buttons (dialog_btn_left, dialog_btn_right); either button is handed to the
 * listener's onClick(View), which dismisses as it likes.
 */
open class CustomDialogAsApple(context: Context, protected val listener: DialogListener) : Dialog(context) {

    init {
        setCardContent(R.layout.dialog_custom_apple)
        findViewById<View>(R.id.dialog_btn_left).setOnClickListener { onButton(it) }
        findViewById<View>(R.id.dialog_btn_right).setOnClickListener { onButton(it) }
    }

    protected open fun onButton(view: View) = listener.onClick(view)

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.dialog_title).text = title
    }

    fun setContent(content: String) {
        findViewById<TextView>(R.id.dialog_content).text = content
    }

    fun setLeft(text: String) {
        findViewById<TextView>(R.id.dialog_btn_left).text = text
    }

    fun setRight(text: String) {
        findViewById<TextView>(R.id.dialog_btn_right).text = text
    }
}
