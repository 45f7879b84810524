/*
 * Fetches per-policy commission details. setState and setQueryDate fill the filters,
 * addPagingParams sends them to "/wallet/getCommiDetailForPolicy", and convertBody parses the
 * response data into a list of CommiDetailForPolicyInfo.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.mydata.jsonbean.CommiDetailForPolicyInfo;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取佣金列表
 */
public class PolicyCommissionDetailRequest extends HttpRequestTask {
    private String state;
    private String queryDate;


    public void setState(String state) {
        this.state = state;
    }
    public void setQueryDate(String queryDate) {
        this.queryDate = queryDate;
    }

    @Override
    protected String buildUrl(String host) {

        return host+ "/wallet/getCommiDetailForPolicy";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // Unset filters are sent as empty strings rather than left out, and they come ahead of the
        // base class parameters.
        params.add(new RequestParam("state",state==null?"":state));
        params.add(new RequestParam("queryDate",queryDate==null?"":queryDate));

        super.addPagingParams(params);

    }

    @Override
    protected void convertBody(RequestResult json) {
        super.convertBody(json);
        // The data is cast to String after the base conversion, so it must still be JSON text at
        // that point or the cast fails.
        Type type = new TypeToken<List<CommiDetailForPolicyInfo>>() {}.getType();
        json.setData(GsonUtils.fromJsonList(((String) json.getData()),type));
    }
}
