/*
 * Request task that sends the errorLog text to the base URL plus "/app/log", alongside the
 * parameters the parent adds.
 */
package com.dallelix.insurance.appbase;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class ErrorLogService extends HttpRequestTask {

    public String errorLog;

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/app/log";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);
        params.add(new RequestParam("errorLog", errorLog));
    }
}
