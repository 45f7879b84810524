/*
 * Request task that saves a relation between two customers. masterId, slaveId and relationCode go
 * into one JSON object sent as parameter id, and the reply is left to the base conversion.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomerRelationSaveRequest extends HttpRequestTask {

    private String masterId;
    private String slaveId;
    private String relationCode;

    /**
     * All three values are fixed at construction and read when parameters are built.
     */
    public CustomerRelationSaveRequest(String masterId, String slaveId, String relationCode) {
        this.masterId = masterId;
        this.slaveId = slaveId;
        this.relationCode = relationCode;
    }

    @Override
    protected String buildUrl(String s) {
        return s + "/customerRelation/save";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // A HashMap keeps no key order, so the three keys may appear in any order in the JSON.
        Map<String, String> map = new HashMap<>();
        map.put("masterId", masterId);
        map.put("slaveId", slaveId);
        map.put("relationCode", relationCode);
        JSONObject jsonObject = new JSONObject(map);
        params.add(new RequestParam("id", jsonObject.toString(), RequestParam.TYPE_JSON));
        // The id entry is added before the base parameters.
        super.addPagingParams(params);
    }
}
