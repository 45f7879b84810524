/*
 * Queries /data/queryVersion for the given version, with deviceType=android and the version in the
 * query string. The body carries an id parameter holding an empty JSON object, and the reply
 * string is parsed into UpdateInfo.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modules.appmain.jsonbean.UpdateInfo;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class VersionQueryRequest extends HttpRequestTask {

    private String version;

    public VersionQueryRequest(String version) {
        this.version = version;
    }

    @Override
    protected String buildUrl(String url) {
        // The version is inserted as given: version 2.1.0 yields
        // /data/queryVersion?deviceType=android&version=2.1.0.
        String path = String.format("/data/queryVersion?deviceType=android&version=%1$s", version);
        return url + path;
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // new JSONObject().toString() yields {}, so id is always an empty object.
        params.add(new RequestParam("id", new JSONObject().toString()));
        super.addPagingParams(params);
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        Type type = new TypeToken<UpdateInfo>() {
        }.getType();
        UpdateInfo info = GsonUtils.gson.fromJson((String) result.getData(), type);
        result.setData(info);
    }

}
