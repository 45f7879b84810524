package com.dallelix.insurance.modules.usercenter.versionhistory;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.KeyValuePair;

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
     * Every field is added on each call, including fields left null. The fields are public and
     * have no constructor, so they must be set before the request runs.
     */
    @Override
    protected void addPagingParams(List<KeyValuePair> params) {
        params.add(new KeyValuePair("staffNo", staffNo));
        params.add(new KeyValuePair("passWord", passWord));
        params.add(new KeyValuePair("phoneNo", phoneNo));
        params.add(new KeyValuePair("captcha", captcha));
        params.add(new KeyValuePair("imgCaptcha", imgCaptcha));

        super.addPagingParams(params);
    }

}
