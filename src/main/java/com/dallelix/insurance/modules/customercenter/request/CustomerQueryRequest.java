/*
 * Request task that searches customers. The CustomerQuery is serialized by Gson into the JSON
 * parameter id, and the reply text is parsed into a List of CustomerInfo.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class CustomerQueryRequest extends HttpRequestTask {

    private static final String TAG = "n";
    private CustomerQuery customerQuery;

    /**
     * With this constructor customerQuery stays null, so Gson produces the text null for the id
     * parameter.
     */
    public CustomerQueryRequest() {
    }

    public CustomerQueryRequest(CustomerQuery customerQuery) {
        this.customerQuery = customerQuery;
    }

    @Override
    protected String buildUrl(String s) {
        return s + "/customer/queryCustomers";
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        // The anonymous TypeToken subclass keeps the CustomerInfo element type that erasure would
        // drop.
        Type type = new TypeToken<List<CustomerInfo>>() { }.getType();
        // The cast requires the base conversion to leave a String in the data.
        result.setData(GsonUtils.fromJsonList((String) result.getData(), type));
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // Serialized at parameter time from the query object given to the constructor.
        String customerQueryStr = GsonUtils.gson.toJson(customerQuery);
        params.add(new RequestParam("id", customerQueryStr, RequestParam.TYPE_JSON));
        super.addPagingParams(params);
    }


}
