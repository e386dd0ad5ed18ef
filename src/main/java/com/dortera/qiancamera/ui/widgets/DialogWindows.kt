package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window

/**
 * Gives a centred dialog its layout on a see-through window, 80 % of the screen wide.
 */
internal fun Dialog.setCardContent(layoutRes: Int) {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(layoutRes)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
}
