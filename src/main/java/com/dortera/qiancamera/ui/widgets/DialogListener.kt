package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.view.View

/**
 * Hears the buttons of the app's dialogs. Each dialog calls one of the two forms: the one its
 * hosts override.
 */
abstract class DialogListener {

    open fun onClick(v: View) {}

    open fun onClick(dialog: Dialog?, view: View?) {}
}

/**
 * A DialogListener that hands each clicked view to [block] (factory in the type's name, so
 * `DialogListener { view -> ... }` reads like a constructor).
 */
fun DialogListener(block: (View) -> Unit): DialogListener = object : DialogListener() {
    override fun onClick(v: View) = block(v)
}
