/*
 * Saves the user's avatar by sending the headUrl set by the caller to "/user/uploadUserHead".
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 上传用户头像 headUrl
 */
public class UploadHeadRequest extends HttpRequestTask {
    public String headUrl;

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    @Override
    protected String buildUrl(String host) {

        return host+ "/user/uploadUserHead";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // headUrl is passed as is, with no default for null, ahead of the base class parameters.
        params.add(new RequestParam("headUrl", headUrl));
        super.addPagingParams(params);

    }
}
