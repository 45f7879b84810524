/*
 * Requests the notes of a period and returns them as WorkLogProfile objects. The request bean is
 * serialized to JSON under the "id" parameter. After the base class converts the response body,
 * convertBody takes the data as a JSON string and replaces it with the parsed list.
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

public class GetNotesByPeriodTask extends HttpRequestTask {
    private RequestWorkListRequest request;

    public GetNotesByPeriodTask(RequestWorkListRequest request) {
        this.request=request;
    }

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/note/getNotesByPeriod";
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
        // The anonymous TypeToken subclass keeps the generic element type that erasure would lose,
        // so Gson builds WorkLogProfile items.
        Type type = new TypeToken<List<WorkLogProfile>>(){}.getType();
        // The cast requires super.convertBody to leave the data as a String.
        result.setData(GsonUtils.fromJsonList((String)result.getData(),type));
    }
}
