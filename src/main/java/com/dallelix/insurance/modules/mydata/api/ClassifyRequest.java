/*
 * Queries classification data at "/user/getclassify". The caller fills the public params map,
 * addPagingParams copies the recognised keys into request parameters, and convertBody leaves the
 * response as received.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;
import java.util.Map;

/**
 * 分类信息
 */
public class ClassifyRequest extends HttpRequestTask {
    /**
     * Must be assigned before addPagingParams runs, because that method reads from it without a
     * null check.
     */
    public Map<String,String> params;


    @Override
    protected String buildUrl(String host) {

        return host+ "/user/getclassify";
    }

    @Override
    protected void addPagingParams(List<RequestParam> requestParams) {
        String code=params.get("parentCode");
        String type=params.get("classifyType");
        // parentCode and classifyType are sent whenever their values are non-null, even when
        // empty; occCode and occName are skipped when null or empty.
        if (params.get("parentCode")!=null){requestParams.add(  new RequestParam("parentCode",""+params.get("parentCode")));}
        if (params.get("classifyType")!=null){requestParams.add(  new RequestParam("classifyType",""+params.get("classifyType")));}
        if (!"".equals(params.get("occCode"))&&params.get("occCode")!=null) {requestParams.add(  new RequestParam("occCode",""+params.get("occCode")));}
        if (!"".equals(params.get("occName"))&&params.get("occName")!=null)    {requestParams.add(  new RequestParam("occName",""+params.get("occName")));}


    super.addPagingParams(requestParams);

    }

    @Override
    protected void convertBody(RequestResult json) {
        // super.convertBody is not called, so any conversion the base class performs is skipped,
        // and each field is set back to its own value.
        json.setData(json.getData());
        json.setStatusCode(json.getStatusCode());
        json.setMessage(json.getMessage());
    }
}
