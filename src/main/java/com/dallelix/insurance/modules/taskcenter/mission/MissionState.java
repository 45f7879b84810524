/*
 * Fetches the state of every mission and replaces the raw JSON body with the parsed list of
 * TaskItemData, leaving any filtering to the caller.
 */
package com.dallelix.insurance.modules.taskcenter.mission;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskItemData;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.lang.reflect.Type;
import java.util.List;

public class MissionState extends HttpRequestTask {

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/mission/state";
    }

    @Override
    protected void convertBody(RequestResult rr) {
        super.convertBody(rr);
        ZALog.d("task", "get task state body = " + rr.getData());

        // Unlike MissionQuery there is no catch here, so a parse or cast failure propagates out of
        // convertBody instead of setting null data.
        Type listType = new TypeToken<List<TaskItemData>>(){}.getType();
        List<TaskItemData> tastList = GsonUtils.fromJsonList((String)rr.getData(), listType);
        rr.setData(tastList);
    }

}
