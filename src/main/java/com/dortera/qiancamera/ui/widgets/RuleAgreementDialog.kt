package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dortera.qiancamera.R

/**
 * Shows the terms of the chosen plan (title, price, first-period offer, remarks) before paying:
 * both buttons (tv_agreement_next, tv_agreement_cancel) go to the listener's onClick(View).
 */
class RuleAgreementDialog(context: Context, private val listener: DialogListener) : Dialog(context) {

    init {
        setCardContent(R.layout.dialog_agreement)
        findViewById<TextView>(R.id.tv_agreement_title).text = "开通须知"
        findViewById<View>(R.id.tv_agreement_next).setOnClickListener { listener.onClick(it) }
        findViewById<View>(R.id.tv_agreement_cancel).setOnClickListener { listener.onClick(it) }
    }

    fun setText(remarks: String?, trialFirstDay: String?, price: String, title: String) {
        val text = StringBuilder("$title：¥$price")
        if (!trialFirstDay.isNullOrEmpty()) text.append("\n").append(trialFirstDay)
        if (!remarks.isNullOrEmpty()) text.append("\n").append(remarks)
        findViewById<TextView>(R.id.tv_agreement_content).text = text
    }
}
