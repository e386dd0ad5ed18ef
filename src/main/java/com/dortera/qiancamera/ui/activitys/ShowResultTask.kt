/*
 * Runs on the UI thread when the recognition delay ends: it hides the loading view and opens the
 * stored result of records[position] in a Bundle, using AiResultActivity when showType is 2 and
 * ResultCardActivity otherwise.
 */
package com.dortera.qiancamera.ui.activitys

import android.os.Bundle

internal class ShowResultTask(
    private val activity: RecordDetailActivity,
    private val position: Int
) : Runnable {

    override fun run() {
        activity.hideLoading()
        val records = activity.records

        val bundle = Bundle()
        bundle.putSerializable(
            "result_card_activity_bean",
            records[position].result
        )

        RecordDetailActivity.startActivityWithBundle(
            activity,
            if (records[position].result.showType == 2) AiResultActivity::class.java else ResultCardActivity::class.java,
            bundle
        )
    }
}
