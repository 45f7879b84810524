/*
 * Checks a transaction password at "/wallet/validTransPwd", sending the value given to setTransPwd
 * as the "transPwd" parameter.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 验证交易密码
 */
public class ValidTransPwdRequest extends HttpRequestTask {
    private String transPwd;

    public void setTransPwd(String transPwd){
        this.transPwd=transPwd;
    }
    @Override
    protected String buildUrl(String host) {
        return host+ "/wallet/validTransPwd";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // An unset password goes out as an empty string, before whatever the base class adds.
        params.add(new RequestParam("transPwd",transPwd==null?"":transPwd));
        super.addPagingParams(params);

    }
}
