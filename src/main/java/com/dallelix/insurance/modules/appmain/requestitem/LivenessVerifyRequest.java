/*
 * Sends identity details and a test picture to /base64/threed and parses the reply into a
 * LivenessVerifyResult. Callers fill the four public fields before the request runs; each is sent
 * as a plain parameter ahead of the inherited ones.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.dallelix.insurance.modules.appmain.jsonbean.LivenessVerifyResult;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.List;

public class LivenessVerifyRequest extends HttpRequestTask {

    public String certiName;
    public String certiNo;
    public String certiType;
    public String testPicture;

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/base64/threed";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("certiNo", certiNo));
        params.add(new RequestParam("certiName", certiName));
        params.add(new RequestParam("certiType", certiType));
        params.add(new RequestParam("testPicture", testPicture));

        super.addPagingParams(params);
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        String dataStr = (String) result.getData();
        // A null data string is left null instead of being passed to Gson.
        if (dataStr != null) {
            result.setData(GsonUtils.gson.fromJson(dataStr, LivenessVerifyResult.class));
        }
    }

}
