/*
 * Request task that asks for the relation between two customers. masterId and slaveId go into a
 * JSON object sent as parameter id, and convertBody reduces the reply to its relationCode string.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerRelationRequest extends HttpRequestTask {

    private String masterId;
    private String slaveId;

    public CustomerRelationRequest(String masterId, String slaveId) {
        this.masterId = masterId;
        this.slaveId = slaveId;
    }

    @Override
    protected String buildUrl(String s) {
        return s + "/customerRelation/relation";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // Unlike the sibling requests, the base parameters are added first, so the id entry comes
        // after them in the list.
        super.addPagingParams(params);
        Map<String, String> map = new HashMap<>();
        map.put("masterId", masterId);
        map.put("slaveId", slaveId);
        // The map gives no key order, so masterId and slaveId may appear in either order.
        JSONObject jsonObject = new JSONObject(map);
        params.add(new RequestParam("id", jsonObject.toString(), RequestParam.TYPE_JSON));
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        String str = (String) result.getData();
        String relationCode = null;
        try {
            JSONObject jsonObject = new JSONObject(str);
            // optString returns its default instead of throwing when relationCode is missing.
            relationCode = jsonObject.optString("relationCode");
        } catch (JSONException e) {
            // Reply text that is not valid JSON is only logged, and relationCode stays null.
            e.printStackTrace();
        }
        // Replaces the raw reply text, so callers receive only the relation code or null.
        result.setData(relationCode);
    }
}
