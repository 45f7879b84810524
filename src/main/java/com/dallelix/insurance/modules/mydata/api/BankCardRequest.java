/*
 * Requests the list of bound bank cards from "/wallet/myBankCard" on the given host, adding no
 * parameters beyond those the base class supplies.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 获取已绑银行列表
 */
public class BankCardRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String host) {

        return host+ "/wallet/myBankCard";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);

    }
}
