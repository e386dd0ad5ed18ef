/*
 * A timer task that, when due, posts ShowResultTask for its position onto the activity's UI
 * thread.
 */
package com.dortera.qiancamera.ui.activitys

import java.util.TimerTask

class RecognizeTask(
    private val activity: RecordDetailActivity,
    private val position: Int
) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(ShowResultTask(activity, position))

    }
}
