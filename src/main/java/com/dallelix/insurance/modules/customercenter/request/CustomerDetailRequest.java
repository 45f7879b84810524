/*
 * Request task that looks up customer detail by mobile and name. Both values go into an
 * ActiveGuestListRequestBean, which Gson serializes into the JSON parameter id. The reply text is
 * parsed into a List of ActiveGuestInfo.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveGuestInfo;
import com.dallelix.insurance.modules.customercenter.jsonbean.ActiveGuestListRequestBean;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class CustomerDetailRequest extends HttpRequestTask {

    /**
     * Created with the task and filled only by the constructor, since the class exposes no other
     * way to change it.
     */
    private ActiveGuestListRequestBean guestListRequest = new ActiveGuestListRequestBean();

    public CustomerDetailRequest(String mobile, String name) {
        guestListRequest.mobile = mobile;
        guestListRequest.name = name;
    }

    @Override
    protected String buildUrl(String s) {
        return s + "/user/customerDetail";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // Serialized when parameters are built, so the bean holds exactly the mobile and name
        // passed to the constructor.
        String guestListString = GsonUtils.gson.toJson(guestListRequest);
        params.add(new RequestParam("id", guestListString, RequestParam.TYPE_JSON));
        super.addPagingParams(params);
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        // The anonymous TypeToken subclass keeps the ActiveGuestInfo element type for Gson.
        Type type = new TypeToken<List<ActiveGuestInfo>>() { }.getType();
        // The base conversion must leave a String in the data, or this cast throws
        // ClassCastException.
        result.setData(GsonUtils.fromJsonList((String) result.getData(), type));
    }
}
