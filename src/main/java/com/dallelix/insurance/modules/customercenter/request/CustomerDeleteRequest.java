/*
 * Request task that deletes one customer. It sends customerId as the plain id parameter.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class CustomerDeleteRequest extends HttpRequestTask {

    /**
     * Public and unset by default, so assign it before the task builds its parameters.
     */
    public String customerId;

    @Override
    protected String buildUrl(String s) {
        return s + "/customer/delete";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("id", customerId));
        super.addPagingParams(params);
    }
}
