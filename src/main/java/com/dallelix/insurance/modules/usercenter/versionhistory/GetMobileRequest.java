/*
 * Sends the public staffNo field as the staffNo parameter to /user/getMobile, so staffNo must be
 * set before the task runs. The response body goes through the base class conversion, since this
 * class overrides none.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 通过员工工号获取手机号
 */
public class GetMobileRequest extends HttpRequestTask {
    public String staffNo;

    @Override
    protected String buildUrl(String server) {
        return server + "/user/getMobile";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("staffNo", staffNo));

        super.addPagingParams(params);
    }
}
