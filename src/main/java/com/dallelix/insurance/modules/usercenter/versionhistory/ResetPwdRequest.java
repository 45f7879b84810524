/*
 * Resets a password via /user/resetPwd. It uses the staff number, new password, phone number, SMS
 * captcha and image captcha set on the public fields.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class ResetPwdRequest extends HttpRequestTask {
    public String staffNo;
    public String passWord;
    public String phoneNo;
    public String captcha;
    public String imgCaptcha;

    public ResetPwdRequest() {
    }

    @Override
    protected String buildUrl(String server) {
        return server + "/user/resetPwd";
    }

    /**
     * Sends all five fields every time, in this order, ahead of the base parameters; unset fields
     * are passed to RequestParam as null.
     */
    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("staffNo", staffNo));
        params.add(new RequestParam("passWord", passWord));
        params.add(new RequestParam("phoneNo", phoneNo));
        params.add(new RequestParam("captcha", captcha));
        params.add(new RequestParam("imgCaptcha", imgCaptcha));

        super.addPagingParams(params);
    }

}
