/*
 * Requests the account info endpoint: buildUrl appends "/user/getAccountInfo" to the given host,
 * and addPagingParams adds nothing of its own, leaving the parameter list to the base class.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 获取我的个人信息
 */
public class AccountInfoRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String host) {

        return host+ "/user/getAccountInfo";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);

    }
}
