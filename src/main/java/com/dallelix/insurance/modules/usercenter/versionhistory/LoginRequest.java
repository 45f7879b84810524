/*
 * Performs the password login against /user/login with loginName, passWord and imgCode. It wraps
 * the reply in a UserAccount built from the sent credentials.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserAccount;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;

import java.util.List;

public class LoginRequest extends HttpRequestTask {
    public String loginName;
    public String passWord;
    public String imgCode;

    @Override
    protected String buildUrl(String server) {
        return server + "/user/login";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("loginName", loginName));
        params.add(new RequestParam("passWord", passWord));
        params.add(new RequestParam("imgCode", imgCode));

        super.addPagingParams(params);
    }

    /**
     * Treats the whole response body as the token, with no JSON parsing. It pairs that token with
     * the login name and password sent in this request and leaves the mobile slot null.
     */
    @Override
    protected void convertBody(RequestResult result) {
        String token = (String) result.getData();

        result.setData(new UserAccount(loginName, passWord, null, token));
    }
}
