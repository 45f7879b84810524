/*
 * Logs in through /user/loginByMobile with a mobile number, verification code and channel set on
 * the public fields. It then turns the JSON reply into a UserAccount.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserAccount;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByMobileRequest extends HttpRequestTask {
    public String mobile;
    public String verifyCode;
    public String channel;

    @Override
    protected String buildUrl(String server) {
        return server + "/user/loginByMobile";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("mobile", this.mobile));
        params.add(new RequestParam("verifyCode", this.verifyCode));
        params.add(new RequestParam("channel", this.channel));

        super.addPagingParams(params);
    }

    /**
     * Reads agentCode and token from the reply; optString yields an empty string for a missing key
     * rather than throwing. The password slot is null, and the mobile comes from this request, not
     * from the reply. If the body is not valid JSON, an empty UserAccount is stored instead, so
     * callers still receive a UserAccount.
     */
    @Override
    protected void convertBody(RequestResult result) {
        try {
            JSONObject obj = new JSONObject((String) result.getData());
            result.setData(new UserAccount(obj.optString("agentCode"), null, mobile, obj.optString("token")));
        } catch (JSONException e) {
            e.printStackTrace();
            result.setData(new UserAccount());
        }


    }
}
