/*
 * Request for the "/signin/signCalendar" path, limited to one month that the caller sets
 * beforehand.
 */
package com.dallelix.insurance.modules.kaoqin.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class SignCalendarRequest extends HttpRequestTask {

    public String month;

    public void setMonth(String month) {
        this.month = month;
    }

    @Override
    protected String buildUrl(String base) {
        return base + "/signin/signCalendar";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // The month is sent as set, possibly null, ahead of whatever the base implementation adds.
        params.add(new RequestParam("month", month));
        super.addPagingParams(params);
    }
}
