package com.dallelix.insurance.modules.taskcenter.mission;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.utils.StringUtils;

public class MissionChange extends HttpRequestTask {

    public String level = "";

    @Override
    protected String buildUrl(String baseUrl) {
        String url = baseUrl + "/mission/change";
        if (!StringUtils.isEmpty(level)) {
            url += "?level=" + level;
        }
        return url;
    }

}
