/*
 * Builds the URL that triggers a mission, identified by missionCode.
 */
package com.dallelix.insurance.modules.taskcenter.mission;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.utils.StringUtils;

public class MissionInvoke extends HttpRequestTask {

    public String missionCode = "";

    @Override
    protected String buildUrl(String baseUrl) {
        String url = baseUrl + "/mission/invoke";
        // An empty missionCode sends the bare path with no query string.
        if (!StringUtils.isEmpty(missionCode)) {
            url += "?missionCode=" + missionCode;
        }
        return url;
    }

}
