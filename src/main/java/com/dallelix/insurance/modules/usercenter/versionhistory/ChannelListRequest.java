/*
 * Asks the server at /user/channelsByMobile for the channels tied to a mobile number given at
 * construction. It then replaces the string response body with a list of ChannelInfo objects.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.usercenter.jsonbean.ChannelInfo;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.List;

public class ChannelListRequest extends HttpRequestTask {

    private String mobile;

    public ChannelListRequest(String mobile) {
        this.mobile = mobile;
    }

    @Override
    protected String buildUrl(String server) {
        return server + "/user/channelsByMobile";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("mobile", this.mobile));

        super.addPagingParams(params);
    }

    /**
     * Parses the raw response string as a JSON array with Gson. On any exception, including a body
     * that is not a String, it prints the stack trace and never calls setData. The result then
     * keeps its original data, so consumers cannot assume a List.
     */
    @Override
    protected void convertBody(RequestResult result) {
        try {
            List<ChannelInfo> channels = GsonUtils.fromJsonList((String) result.getData(),
                    new TypeToken<List<ChannelInfo>>() {
                    }.getType());
            result.setData(channels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
