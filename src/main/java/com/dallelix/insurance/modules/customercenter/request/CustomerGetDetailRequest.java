/*
 * Request task that fetches one customer's detail. It sends customerId as the plain id parameter.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class CustomerGetDetailRequest extends HttpRequestTask {

    /**
     * Public and unset by default, so assign it before parameters are built.
     */
    public String customerId;

    @Override
    protected String buildUrl(String s) {
        return s + "/customer/getDetail";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("id", customerId));
        super.addPagingParams(params);
    }
}
