/*
 * A DialogFragment configured through chained setters that store plain fields, which must be set
 * before show(). onCreateView inflates the stored layout and passes it to the listener for
 * binding. onStart restyles the window each time the dialog starts.
 */
package com.dortera.qiancamera.ui.widgets.bottomDialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A sheet at the bottom of the screen built from a layout: create it with the fragment manager,
 * give it the layout and a ViewListener that binds the inflated view, then show() it.
 */
class BottomDialog : DialogFragment() {

    interface ViewListener {
        fun bindView(view: View?)
    }

    private var manager: FragmentManager? = null
    private var viewListener: ViewListener? = null
    private var layoutRes = 0
    private var dimAmount = 0.2f
    private var dialogTag = "BottomDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme of 0 keeps the default dialog theme, and STYLE_NO_TITLE drops the title area.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // layoutRes must be set before the view is created. At its default of 0, inflation throws
        // because no such resource exists.
        val view = inflater.inflate(layoutRes, container, false)
        viewListener?.bindView(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        // The window is ready only once the dialog starts, so bottom gravity, full width and dim
        // are applied here. Reassigning attributes pushes the changed dim amount back to the
        // window.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            attributes = attributes.apply { dimAmount = this@BottomDialog.dimAmount }
        }
    }

    fun setViewListener(listener: ViewListener): BottomDialog {
        viewListener = listener
        return this
    }

    fun setLayoutRes(layoutRes: Int): BottomDialog {
        this.layoutRes = layoutRes
        return this
    }

    fun setDimAmount(dimAmount: Float): BottomDialog {
        this.dimAmount = dimAmount
        return this
    }

    fun setTag(tag: String): BottomDialog {
        dialogTag = tag
        return this
    }

    /**
     * Does nothing without a manager from create(), or when the fragment is already added, so
     * repeated calls do not stack dialogs.
     */
    fun show() {
        val fm = manager ?: return
        if (isAdded) return
        show(fm, dialogTag)
    }

    companion object {
        @JvmStatic
        fun create(manager: FragmentManager): BottomDialog = BottomDialog().apply { this.manager = manager }
    }
}
