/*
 * Asks "/sms/send" to send a text message to the phone number set by setPhoneNo, using a fixed
 * template number and empty content.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 发送短信
 */
public class SmsSendRequest extends HttpRequestTask {
    private String phoneNo;
    public void setPhoneNo(String phoneNo){
        this.phoneNo=phoneNo;
    }
    @Override
    protected String buildUrl(String host) {

        return host+ "/sms/send";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // An unset phone number is sent as an empty string; the template and content values are
        // the same on every call.
        params.add(new RequestParam("phoneNo",phoneNo==null?"":phoneNo));
        params.add(new RequestParam("templeteNo","HQAPP_001"));
        params.add(new RequestParam("content",""));
        super.addPagingParams(params);

    }
}
