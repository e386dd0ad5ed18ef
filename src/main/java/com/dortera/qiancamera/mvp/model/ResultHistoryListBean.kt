package com.dortera.qiancamera.mvp.model

/**
 * Reply of api/imghistory/list: the recognition history of one type.
 */
class ResultHistoryListBean(
    val dataList: List<ResultHistoryBean> = emptyList()
) {
    /**
     * One history entry: the uploaded image, when it was recognised, and the stored result.
     */
    class ResultHistoryBean(
        val historyId: String = "",
        val imgUrl: String = "",
        val time: Long = 0,
        val result: ResultCardBean = ResultCardBean()
    )
}
