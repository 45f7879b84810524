/*
 * Requests app configuration from /data/appconfig under the base URL, sending only inherited
 * parameters and leaving response conversion to the base class.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 应用属性配置
 */
public class AppConfigRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/data/appconfig";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);
    }
}
