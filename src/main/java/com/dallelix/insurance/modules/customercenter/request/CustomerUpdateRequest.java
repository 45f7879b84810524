/*
 * Request task that updates a customer through the updateCustomer endpoint. Gson serializes
 * customerInfo, and the result is sent as the JSON parameter id.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.List;

public class CustomerUpdateRequest extends HttpRequestTask {

    /**
     * Read when parameters are built, so assign it first. A null value is sent as the JSON text
     * null.
     */
    public CustomerInfo customerInfo;

    @Override
    protected String buildUrl(String s) {
        return s + "/customer/updateCustomer";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        String customerInfoStr = GsonUtils.gson.toJson(customerInfo);
        params.add(new RequestParam("id", customerInfoStr, RequestParam.TYPE_JSON));
        super.addPagingParams(params);
    }
}
