/*
 * Request task for one activity's detail. It sends the id given to the constructor as the string
 * parameter businessId and leaves the reply to the base conversion.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class ActivityDetailRequest extends HttpRequestTask {

    /**
     * Set once in the constructor and stored as given, null included.
     */
    private String businessId;

    public ActivityDetailRequest(String activityId) {
        this.businessId = activityId;
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("businessId", businessId, RequestParam.TYPE_STRING));
        super.addPagingParams(params);
    }

    @Override
    protected String buildUrl(String s) {
        return s + "/user/activityDetail";
    }
}
