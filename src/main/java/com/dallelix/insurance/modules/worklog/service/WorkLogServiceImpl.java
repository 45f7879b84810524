/*
 * Carries out each WorkLogService call by building one request task and passing it, with the
 * caller's callback, to executeAsync from BaseNetworkModule. The detail and hasJunior calls set a
 * response class so the task parses the result into a WorkLog or an AgentInfo. The period and
 * search queries first fill a RequestWorkListRequest and rely on their tasks to parse the returned
 * list. initialize does nothing beyond the base setup.
 */
package com.dallelix.insurance.modules.worklog.service;

import android.content.Context;

import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.worklog.bean.AgentInfo;
import com.dallelix.insurance.modules.worklog.bean.RequestWorkListRequest;
import com.dallelix.insurance.modules.worklog.bean.WorkLog;
import com.dallelix.insurance.modules.worklog.request.CreateOrUpdateNoteTask;
import com.dallelix.insurance.modules.worklog.request.DeleteNoteTask;
import com.dallelix.insurance.modules.worklog.request.GetNotesByPeriodTask;
import com.dallelix.insurance.modules.worklog.request.HasJuniorTask;
import com.dallelix.insurance.modules.worklog.request.NoteDetailTask;
import com.dallelix.insurance.modules.worklog.request.SearchNotesTask;

public class WorkLogServiceImpl extends BaseNetworkModule implements WorkLogService {

    @Override
    public void initialize(Context context, Module module) {
        super.initialize(context, module);
    }

    @Override
    public void saveWorkLog(WorkLog workLog, ModuleLifecycle.ModuleResultCallback callback) {
        executeAsync(new CreateOrUpdateNoteTask(workLog), callback);
    }

    @Override
    public void loadWorkLogDetail(String noteId, ModuleLifecycle.ModuleResultCallback callback) {
        NoteDetailTask noteDetailTask = new NoteDetailTask(noteId);
        // Tells the task to parse the response into a WorkLog.
        noteDetailTask.setResponseClass(WorkLog.class);
        executeAsync(noteDetailTask, callback);
    }

    @Override
    public void deleteWorkLog(String noteId, ModuleLifecycle.ModuleResultCallback callback) {
        executeAsync(new DeleteNoteTask(noteId),callback);
    }

    @Override
    public void hasJunior(ModuleLifecycle.ModuleResultCallback callback) {
        HasJuniorTask hasJuniorTask = new HasJuniorTask();
        // The answer is parsed into an AgentInfo rather than a plain flag.
        hasJuniorTask.setResponseClass(AgentInfo.class);
        executeAsync(hasJuniorTask,callback);
    }

    @Override
    public void loadWorkLogsByPeriod(boolean isCurrentUser, String userCode, long startDate, long endDate, ModuleLifecycle.ModuleResultCallback callback) {

        RequestWorkListRequest requestWorkListRequest = new RequestWorkListRequest();
        requestWorkListRequest.userCode = userCode;
        // Dates are sent as decimal strings, so 1500 becomes "1500"; the flag becomes "Y" for true
        // and "N" for false.
        requestWorkListRequest.endDate  = String.valueOf(endDate);
        requestWorkListRequest.startDate  = String.valueOf(startDate);
        requestWorkListRequest.isCurrentUser = isCurrentUser?"Y":"N";
        executeAsync(new GetNotesByPeriodTask(requestWorkListRequest),callback);
    }

    @Override
    public void searchWorkLogs(boolean isCurrentUser, String userCode, String title, int pageSize, int pageNum, ModuleLifecycle.ModuleResultCallback callback) {

        // Search leaves the dates unset and fills the title and paging fields instead; pageSize
        // and pageNum are passed on unchecked.
        RequestWorkListRequest requestWorkListRequest = new RequestWorkListRequest();
        requestWorkListRequest.userCode = userCode;
        requestWorkListRequest.title = title;
        requestWorkListRequest.pageNum = pageNum;
        requestWorkListRequest.pageSize= pageSize;
        requestWorkListRequest.isCurrentUser = isCurrentUser?"Y":"N";
        executeAsync(new SearchNotesTask(requestWorkListRequest),callback);
    }
}
