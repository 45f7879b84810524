/*
 * Posts a work log to the note create-or-update endpoint. The whole WorkLog is serialized with
 * Gson and sent as one JSON parameter named "id". The base class then appends its own paging
 * parameters.
 */
package com.dallelix.insurance.modules.worklog.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.worklog.bean.WorkLog;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.List;

public class CreateOrUpdateNoteTask extends HttpRequestTask {

    private WorkLog workLog;

    public CreateOrUpdateNoteTask(WorkLog workLog) {
        this.workLog = workLog;
    }

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/note/createOrUpdateNote";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        String json = GsonUtils.gson.toJson(workLog);
        params.add(new RequestParam("id", json, RequestParam.TYPE_JSON));
        // Called after the JSON parameter, so the base parameters follow it in the list.
        super.addPagingParams(params);
    }
}
