/*
 * Request for the "/signin/myDirectGroup" path, filtered by a year-month value that is set before
 * the request runs.
 */
package com.dallelix.insurance.modules.kaoqin.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class MyDirectGroupRequest extends HttpRequestTask {
    public String yearMonth;

    public void setYearMonth(final String yearMonth) {
        this.yearMonth = yearMonth;
    }

    @Override
    protected String buildUrl(String base) {
        return base + "/signin/myDirectGroup";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // The yearMonth parameter is added first, as set, even if still null, and the base
        // implementation then adds its own.
        params.add(new RequestParam("yearMonth", yearMonth));
        super.addPagingParams(params);
    }
}
