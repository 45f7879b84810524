/*
 * Declares the work-log operations; each one delivers its result through a ModuleResultCallback
 * instead of a return value.
 */
package com.dallelix.insurance.modules.worklog.service;

import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.worklog.bean.WorkLog;

public interface WorkLogService {

    void saveWorkLog(WorkLog workLog, ModuleLifecycle.ModuleResultCallback callback);

    void loadWorkLogDetail(String noteId, ModuleLifecycle.ModuleResultCallback callback);

    void deleteWorkLog(String noteId, ModuleLifecycle.ModuleResultCallback callback);

    void hasJunior(ModuleLifecycle.ModuleResultCallback callback);

    /**
     * The boolean marks whether the query is for the current user; the start and end dates are
     * passed as long values.
     */
    void loadWorkLogsByPeriod(boolean myworklog,String userCode,long startDate,long endDate,ModuleLifecycle.ModuleResultCallback callback);

    /**
     * Search adds a title filter and paging through pageSize and pageNum.
     */
    void searchWorkLogs(boolean myWorklog,String userCode, String title, int pageSize, int pageNum,ModuleLifecycle.ModuleResultCallback callback);
}
