/*
 * Requests an SMS through /user/sendSms for a staff number and phone number. Both public fields
 * are read when the parameters are built, so they must be set before then, and they come before
 * the base class parameters.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class SendSmsRequest extends HttpRequestTask {
    public String staffNo;
    public String phoneNo;

    @Override
    protected String buildUrl(String server) {
        return server + "/user/sendSms";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("staffNo", this.staffNo));
        params.add(new RequestParam("phoneNo", this.phoneNo));

        super.addPagingParams(params);
    }
}
