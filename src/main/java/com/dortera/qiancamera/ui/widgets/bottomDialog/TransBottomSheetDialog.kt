package com.dortera.qiancamera.ui.widgets.bottomDialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.LanguageAdapter
import com.dortera.qiancamera.mvp.model.TranslateBean
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The language picker of the translation screen: a sheet listing the languages given to setData
 * (the checked one in red). A tap goes to the item listener, which may send the list again; any
 * dismissal is reported to the dismiss listener.
 */
class TransBottomSheetDialog : BottomSheetDialogFragment() {

    interface OnDialogDismissListener {
        fun onDialogDismiss()
    }

    private var itemClickListener: LanguageAdapter.OnItemClickListener? = null
    private var dismissListener: OnDialogDismissListener? = null
    private val languages = mutableListOf<TranslateBean.ListBean>()
    private var adapter: LanguageAdapter? = null

    fun setOnItemClickListener(listener: LanguageAdapter.OnItemClickListener) {
        itemClickListener = listener
    }

    fun setOnDialogDismissListener(listener: OnDialogDismissListener) {
        dismissListener = listener
    }

    fun setData(list: List<TranslateBean.ListBean>) {
        languages.clear()
        languages.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        adapter = LanguageAdapter(languages).also { languageAdapter ->
            itemClickListener?.let { languageAdapter.setOnItemClickListener(it) }
        }
        list.adapter = adapter
        return list
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDialogDismiss()
    }
}
