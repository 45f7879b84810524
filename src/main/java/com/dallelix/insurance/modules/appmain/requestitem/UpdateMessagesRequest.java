/*
 * Sends the chosen message ids to the notify/updateMessages endpoint. The caller sets messageIds
 * before the task runs.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class UpdateMessagesRequest extends HttpRequestTask {

    public String messageIds;

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/notify/updateMessages";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // The ids go in as one string under "ids", ahead of the base class's paging parameters.
        params.add(new RequestParam("ids", messageIds));
        super.addPagingParams(params);
    }
}
