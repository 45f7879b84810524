/*
 * Requests the user's earnings from "/user/myEarnings", sending the month given to setMonth as the
 * "month" parameter before the base class adds its own.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 我的收益
 */
public class EarningsRequest extends HttpRequestTask {
    public String month ;

    public void setMonth(String month) {
        this.month = month;
    }

    @Override
    protected String buildUrl(String host) {

        return host+ "/user/myEarnings";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // A null month is handed to RequestParam unchanged, with no default applied.
        params.add(new RequestParam("month",month));
        super.addPagingParams(params);

    }
}
