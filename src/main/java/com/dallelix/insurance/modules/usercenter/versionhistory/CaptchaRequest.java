/*
 * Asks the /user/getCaptcha endpoint for a captcha for a phone number. The caller must set phoneNo
 * before the parameters are built, and it is added ahead of the parameters the base class appends.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class CaptchaRequest extends HttpRequestTask {
    public String phoneNo;

    @Override
    protected String buildUrl(String server) {
        return server + "/user/getCaptcha";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("phoneNo", this.phoneNo));

        super.addPagingParams(params);
    }

}
