/*
 * Calls "/wallet/initWallet" on the given host to initialise the wallet, sending only the
 * parameters the base class adds.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 初始化钱包
 */
public class InitWalletRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String host) {

        return host+ "/wallet/initWallet";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);

    }
}
