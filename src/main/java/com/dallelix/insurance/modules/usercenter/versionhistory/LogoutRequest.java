/*
 * Calls /user/logout. Neither the constructor nor addPagingParams adds anything, so the request
 * carries only what HttpRequestTask supplies.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class LogoutRequest extends HttpRequestTask {

    public LogoutRequest() {
        ;
    }

    @Override
    protected String buildUrl(String server) {
        return server + "/user/logout";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);
    }

}
