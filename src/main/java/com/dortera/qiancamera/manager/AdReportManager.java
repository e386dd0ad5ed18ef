/*
 * Holds only the step names, with no logic of its own.
 */
package com.dortera.qiancamera.manager;

/**
 * The steps of the app's flows that are reported to the server (AdReportHelper.reportEvent).
 */
public class AdReportManager {

    /**
     * The numbering skips 1, 7 and 20: only the listed steps exist, and their names stand as
     * written.
     */
    public enum EventType {
        EVENT_TYPE_SCENCE_STEP2,
        EVENT_TYPE_SCENCE_STEP3,
        EVENT_TYPE_SCENCE_STEP4,
        EVENT_TYPE_SCENCE_STEP5,
        EVENT_TYPE_SCENCE_STEP6,
        EVENT_TYPE_SCENCE_STEP8,
        EVENT_TYPE_SCENCE_STEP9,
        EVENT_TYPE_SCENCE_STEP10,
        EVENT_TYPE_SCENCE_STEP11,
        EVENT_TYPE_SCENCE_STEP12,
        EVENT_TYPE_SCENCE_STEP13,
        EVENT_TYPE_SCENCE_STEP14,
        EVENT_TYPE_SCENCE_STEP15,
        EVENT_TYPE_SCENCE_STEP16,
        EVENT_TYPE_SCENCE_STEP17,
        EVENT_TYPE_SCENCE_STEP18,
        EVENT_TYPE_SCENCE_STEP19,
        EVENT_TYPE_SCENCE_STEP21,
        EVENT_TYPE_SCENCE_STEP22
    }
}
