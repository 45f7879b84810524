/*
 * Queries wallet balance information from "/wallet/myHQB" on the given host, adding nothing beyond
 * the base class parameters.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 查询钱包余额信息
 */
public class WalletBalanceRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String host) {

        return host+ "/wallet/myHQB";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);

    }
}
