/*
 * Request task for the user's customer count. It adds originFlag set to 1 ahead of the base
 * parameters.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class CustomerCountRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String s) {
        return s + "/user/customerCount";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("originFlag", "1"));
        super.addPagingParams(params);
    }
}
