/*
 * Requests team income for an agent group and a level, sending both as one JSON-typed parameter
 * named "id".
 */
package com.dallelix.insurance.modules.income.earnings;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description : 获取我的团队收益
 */

public class MyTeamIncomeTask extends HttpRequestTask {

    private String agentGroup;
    private String level;

    public MyTeamIncomeTask(String agentGroup, String level) {
        this.agentGroup = agentGroup;
        this.level = level;
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {

        // Both values go into a map so JSONObject writes them as one JSON object with two keys.
        Map<String, String> requestHash = new HashMap<>();
        requestHash.put("agentGroup", agentGroup);
        requestHash.put("level", level);
        JSONObject jsonObject = new JSONObject(requestHash);
        RequestParam param = new RequestParam("id", jsonObject.toString(), RequestParam.TYPE_JSON);
        params.add(param);
        // The base paging parameters follow the JSON parameter.
        super.addPagingParams(params);
    }

    @Override
    protected String buildUrl(String host) {
        return host + "/user/myTeamInCome";
    }


}
