/*
 * Queries missions, optionally filtered by category, then narrows the parsed reply to the single
 * task whose code matches taskCode. After convertBody the result data holds that TaskItemData, or
 * null when nothing matches or parsing fails.
 */
package com.dallelix.insurance.modules.taskcenter.mission;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskItemData;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.lang.reflect.Type;
import java.util.List;

public class MissionQuery extends HttpRequestTask {

    public String categoryCode;

    public String taskCode;

    @Override
    protected String buildUrl(String baseUrl) {
        String url = baseUrl + "/mission/query";
        // Without a categoryCode the query string is omitted and the server's unfiltered list is
        // requested.
        if (!StringUtils.isEmpty(categoryCode)) {
            url += "?categoryCode=" + categoryCode;
        }
        return url;
    }

    @Override
    protected void convertBody(RequestResult rr) {
        super.convertBody(rr);
        try {
            ZALog.d("task", "get task state body = " + rr.getData());
            // The body is expected as a JSON array string at this point; the anonymous TypeToken
            // keeps the element type so Gson builds TaskItemData objects.
            Type listType = new TypeToken<List<TaskItemData>>(){}.getType();
            List<TaskItemData> tastList = GsonUtils.fromJsonList((String)rr.getData(), listType);

            TaskItemData result = null;
            // The first match wins; if no code matches, or taskCode is null, result stays null.
            for (TaskItemData task : tastList) {
                if (task.code.equals(taskCode)) {
                    result = task;
                    break;
                }
            }

            rr.setData(result);
        } catch (Exception e) {
            e.printStackTrace();
            rr.setData(null);
        }
    }

}
