package com.dortera.qiancamera.mvp.model

import java.io.Serializable

/**
 * Reply of api/vip/getOrderList: the paid orders, and the auto-renew agreement when there is one.
 */
class OrderRecordBean(
    val agreement: AgreementDTO? = null,
    val records: List<RecordsBean> = emptyList()
) {
    /**
     * Auto-renew agreement shown by ManageOrderActivity; Serializable because it travels under
     * "agreement".
     */
    class AgreementDTO(
        val nextDay: String = "",
        val balance: String = "",
        val payChannel: String = "",
        val topText: String = ""
    ) : Serializable

    class RecordsBean(
        val orderid: String = "",
        val title: String = "",
        val time: String = "",
        val balance: String = ""
    )
}
