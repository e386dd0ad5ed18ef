package com.dortera.qiancamera.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dortera.qiancamera.R

/**
 * Asks the user to accept the paid membership terms before paying: both buttons
 * (tv_agreement_next, tv_agreement_cancel) go to the listener's onClick(View).
 */
class PayAgreementDialog(context: Context, private val listener: DialogListener) : Dialog(context) {

    init {
        setCardContent(R.layout.dialog_agreement)
        findViewById<TextView>(R.id.tv_agreement_title).text = "会员服务协议"
        findViewById<TextView>(R.id.tv_agreement_content).text =
            "开通会员前，请阅读并同意《会员服务协议》。会员为虚拟服务，开通后即时生效，不支持转让。"
        findViewById<View>(R.id.tv_agreement_next).setOnClickListener { listener.onClick(it) }
        findViewById<View>(R.id.tv_agreement_cancel).setOnClickListener { listener.onClick(it) }
    }
}
