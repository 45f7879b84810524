/*
 * Sets the transaction password through "/wallet/setTransPwd", sending the phone number and
 * password given to the setters.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 设置交易密码
 */
public class SetTransPwdRequest extends HttpRequestTask {
    private String phoneNo;
    private String transPwd;
    public void setPhoneNo(String phoneNo){
        this.phoneNo=phoneNo;
    }
    public void setTransPwd(String transPwd){
        this.transPwd=transPwd;
    }
    @Override
    protected String buildUrl(String host) {
        return host+ "/wallet/setTransPwd";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // Both values fall back to empty strings when unset, and both are added before the base
        // class parameters.
        params.add(new RequestParam("phoneNo",phoneNo==null?"":phoneNo));
        params.add(new RequestParam("transPwd",transPwd==null?"":transPwd));
        super.addPagingParams(params);

    }
}
