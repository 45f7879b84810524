/*
 * Checks a verification code at "/wallet/checkVerifyCode", sending the phone and content values
 * given to the setters.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 验证码校验
 */
public class VerifyCodeRequest extends HttpRequestTask {
    private String phone;
    private String content;
    public void setPhone(String phone){
        this.phone=phone;
    }
    public void setContent(String content){
        this.content=content;
    }
    @Override
    protected String buildUrl(String host) {

        return host+ "/wallet/checkVerifyCode";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // Either value left unset is sent as an empty string, so both parameters are present on
        // every call.
        params.add(new RequestParam("phone",phone==null?"":phone));
        params.add(new RequestParam("content",content==null?"":content));
        super.addPagingParams(params);

    }
}
