/*
 * Kaoqin operations the activities reach through HQAppManager.getModuleDataControl("kaoqin"). Each
 * method delivers its outcome through a ModuleResultCallback, where 0 marks success.
 */
package com.dallelix.insurance.modules.kaoqin.data;

import com.dallelix.insurance.modulebase.ModuleLifecycle;

import java.util.Map;

public interface KaoqinDataService {

    void loadAttendance(ModuleLifecycle.ModuleResultCallback callback);
    /**
     * monthParam is the year-month string the activities build with DateTimeUtils.formatYearMonth.
     */
    void loadSignCalendar(String monthParam, ModuleLifecycle.ModuleResultCallback callback);
    void loadSignStatistics(String monthParam, ModuleLifecycle.ModuleResultCallback callback);
    void loadRemedyRecords(ModuleLifecycle.ModuleResultCallback callback);
    void loadSubordinates(String monthParam, ModuleLifecycle.ModuleResultCallback callback);
    void submitRemedy(String signTime, String remark, ModuleLifecycle.ModuleResultCallback callback);
    /**
     * params carries "date", "comments" and "images", as built by SignRecordActivity.signIn.
     */
    void submitSign(Map<String, Object> params, ModuleLifecycle.ModuleResultCallback callback);
}
