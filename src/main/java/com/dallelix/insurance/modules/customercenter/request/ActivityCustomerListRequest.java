/*
 * Request task for the activity-and-customer list endpoint. It adds a fixed originFlag of 1 to the
 * parameters and turns the JSON reply into a List of ActiveDetail.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveDetail;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class ActivityCustomerListRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String s) {
        return s + "/user/activityAndCustomerList";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // Added before the base call, so this entry comes ahead of any parameters the base class
        // appends.
        params.add(new RequestParam("originFlag", "1"));
        super.addPagingParams(params);
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        // The anonymous TypeToken subclass keeps the List<ActiveDetail> element type, which
        // erasure would otherwise drop.
        Type type = new TypeToken<List<ActiveDetail>>(){}.getType();
        // The base conversion must leave the data as a String here, or the cast throws
        // ClassCastException.
        result.setData(GsonUtils.fromJsonList((String) result.getData(), type));
    }
}
