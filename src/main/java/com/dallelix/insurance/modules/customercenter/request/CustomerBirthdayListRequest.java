/*
 * Request task for the birthday customer list. The base class handles parameters, and the reply
 * text is parsed into a List of CustomerBirthdayInfo.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerBirthdayInfo;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class CustomerBirthdayListRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String s) {
        return s + "/customer/customerBirthdayList";
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        // An anonymous TypeToken subclass is needed so Gson sees the element type despite erasure.
        Type type = new TypeToken<List<CustomerBirthdayInfo>>() { }.getType();
        // The cast requires the base conversion to leave the data as a String, or it throws
        // ClassCastException.
        result.setData(GsonUtils.fromJsonList((String) result.getData(), type));
    }
}
