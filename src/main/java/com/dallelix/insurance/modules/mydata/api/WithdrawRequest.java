/*
 * Submits a withdrawal to "/wallet/withdraw", identified by the application id passed to
 * setApplicationId.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 提现申请
 */
public class WithdrawRequest extends HttpRequestTask {
    private String applicationId;
    public void setApplicationId(String applicationId){
        this.applicationId=applicationId;
    }

    @Override

    protected String buildUrl(String host) {

        return host+ "/wallet/withdraw";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // An unset id is sent as an empty string, and it comes before the parameters the base
        // class appends.
        params.add(new RequestParam("applicationId",applicationId==null?"":applicationId));
        super.addPagingParams(params);

    }
}
