/*
 * Changes the user's password through /user/modifyPwd. It sends the old and new passwords and a
 * loginByMobile flag as parameters, plus a token header when one is set.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory;

import android.text.TextUtils;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;

import java.util.List;

public class ModifyPwdRequest extends HttpRequestTask {
    public String oldPwd;
    public String newPwd;
    public boolean loginByMobile;
    public String token;

    public ModifyPwdRequest() {
    }

    @Override
    protected String buildUrl(String server) {
        return server + "/user/modifyPwd";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("oldPwd", this.oldPwd));
        params.add(new RequestParam("newPwd", this.newPwd));
        // The boolean is sent as the text "true" or "false".
        params.add(new RequestParam("loginByMobile", String.valueOf(this.loginByMobile)));

        super.addPagingParams(params);
    }

    /**
     * Adds the base headers first. The token header follows only when token is neither null nor
     * empty, so an unset token adds no token header here.
     */
    @Override
    protected void addCommonHeaders(List<RequestParam> headers) {
        super.addCommonHeaders(headers);
        if(!TextUtils.isEmpty(this.token)) {
            headers.add(new RequestParam("token", this.token));
        }
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
    }
}
