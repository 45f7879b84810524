/*
 * Searches notes and returns a WorkLogProfile list. The RequestWorkListRequest is sent as JSON
 * under "id", and convertBody turns the string data into a typed list after the base conversion.
 * It differs from the period query only in the path /note/searchNotes and in which request fields
 * the caller fills in.
 */
package com.dallelix.insurance.modules.worklog.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.worklog.bean.RequestWorkListRequest;
import com.dallelix.insurance.modules.worklog.bean.WorkLogProfile;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class SearchNotesTask extends HttpRequestTask {

    private RequestWorkListRequest request;

    public SearchNotesTask(RequestWorkListRequest request) {
        this.request = request;
    }

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/note/searchNotes";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {

        String json = GsonUtils.gson.toJson(request);
        params.add(new RequestParam("id", json, RequestParam.TYPE_JSON));
        super.addPagingParams(params);
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        Type type = new TypeToken<List<WorkLogProfile>>(){}.getType();
        // The String cast depends on the base conversion leaving the data unparsed; the result
        // then replaces it as a List of WorkLogProfile.
        result.setData(GsonUtils.fromJsonList((String)result.getData(),type));
    }
}
