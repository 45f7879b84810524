/*
 * Request for the "/signin/mainInfo" path under the given base URL.
 */
package com.dallelix.insurance.modules.kaoqin.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class MainInfoRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String base) {
        return base + "/signin/mainInfo";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // This override only hands the list on to the base implementation and adds no parameters
        // of its own.
        super.addPagingParams(params);
    }
}
