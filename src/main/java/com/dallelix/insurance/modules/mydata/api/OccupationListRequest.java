/*
 * Requests the common occupation list from "/user/commonOccupationList.do", adding no parameters
 * of its own and leaving the response as received.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 *  获取常用职业列表
 */
public class OccupationListRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String host) {

        return host+ "/user/commonOccupationList.do";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);

    }

    @Override
    protected void convertBody(RequestResult json) {
       // super.convertBody is not called, so the base conversion is skipped, and each setter just
       // receives its own getter's value.
       json.setData(json.getData());
        json.setStatusCode(json.getStatusCode());
       json.setMessage(json.getMessage());
    }
}
