/*
 * Builds the URL for the share-info endpoint, with an optional type filter.
 */
package com.dallelix.insurance.modules.taskcenter.mission;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.utils.StringUtils;

public class ShareInfo extends HttpRequestTask {

    public String type = "";

    @Override
    protected String buildUrl(String baseUrl) {
        String url = baseUrl + "/share/info";
        // An empty type sends the bare /share/info path with no query string.
        if (!StringUtils.isEmpty(type)) {
            url += "?type=" + type;
        }
        return url;
    }

}
