/*
 * Builds the request that fetches dictionary items. It appends the endpoint path to the base URL
 * and sends a single JSON parameter named "id" with the key and company id, placed ahead of the
 * inherited paging parameters.
 */
package com.dallelix.insurance.modules.dict.request;

import android.text.TextUtils;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DictItemRequest extends HttpRequestTask {

    private String key;
    private String companyId;

    public DictItemRequest(String key, String companyId) {
        super();
        this.key = key;
        this.companyId = companyId;
    }

    @Override
    protected String buildUrl(String baseUrl) {
        return baseUrl + "/dict/getDictItem";
    }

    @Override
    protected void addPagingParams(List<RequestParam> paramList) {
        // Empty or null values are left out, so when both are empty the "id" parameter carries an
        // empty JSON object.
        Map<String, String> idMap = new HashMap<>();
        if (!TextUtils.isEmpty(key)) {
            idMap.put("key", key);
        }
        if (!TextUtils.isEmpty(companyId)) {
            idMap.put("companyId", companyId);
        }
        JSONObject id = new JSONObject(idMap);

        // Added before the super call, so it precedes the paging parameters in the list.
        paramList.add(new RequestParam("id", id.toString(), RequestParam.TYPE_JSON));
        super.addPagingParams(paramList);
    }
}
