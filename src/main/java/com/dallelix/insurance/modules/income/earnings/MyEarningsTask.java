/*
 * Requests one month's earnings from the myEarnings endpoint, sending the month as a "month"
 * parameter.
 */
package com.dallelix.insurance.modules.income.earnings;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class MyEarningsTask extends HttpRequestTask {

    private String month;

    public MyEarningsTask(String month) {
        this.month = month;
    }

    @Override
    protected String buildUrl(String host) {
        return host + "/user/myEarnings";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // The month goes in as given, with no format check, ahead of the base paging parameters.
        params.add(new RequestParam("month", month));
        super.addPagingParams(params);
    }
}
