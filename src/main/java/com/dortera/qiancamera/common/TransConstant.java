package com.dortera.qiancamera.common;

/**
 * The translation languages (name: the translator's code, value: the label shown), and the
 * translation scan itself.
 */
public enum TransConstant {
    zh("中文"),
    en("英文"),
    jp("日语"),
    kor("韩语"),
    pt("葡萄牙语"),
    fra("法语"),
    de("德语"),
    it("意大利语"),
    ru("俄语"),
    translation("翻译");

    public final String value;

    TransConstant(String value) {
        this.value = value;
    }
}
