/*
 * Fetches withdrawal setup information from "/wallet/initWithdraw" on the given host, with no
 * parameters beyond those the base class adds.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 提现初始化信息
 */
public class InitWithdrawRequest extends HttpRequestTask {


    @Override
    protected String buildUrl(String host) {

        return host+ "/wallet/initWithdraw";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);

    }
}
