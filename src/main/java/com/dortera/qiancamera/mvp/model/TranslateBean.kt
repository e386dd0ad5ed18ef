package com.dortera.qiancamera.mvp.model

/**
 * The language lists TranslateActivity parses from its built-in JSON.
 */
class TranslateBean(
    val list: List<ListBean> = emptyList()
) {
    /**
     * name is a TransConstant name, value its label. The JSON key is "checked"; callers read
     * isChecked and call setChecked, so the field stays private behind those two.
     */
    class ListBean(
        val name: String = "",
        val value: String = "",
        private var checked: Boolean = false
    ) {
        val isChecked: Boolean
            get() = checked

        fun setChecked(checked: Boolean) {
            this.checked = checked
        }
    }
}
