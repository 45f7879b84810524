/*
 * Request task for one page of a customer's relations. customerId, relationCode, pageNum and
 * pageSize go into a JSON object sent as parameter id, and the reply text is parsed into a List of
 * RelationCustomer.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationCustomer;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomerRelationQueryRequest extends HttpRequestTask {

    private String customerId;
    private String relationCode;
    private int pageSize;
    private int pageNum;

    /**
     * page is the third argument and pageSize the fourth, and page is stored as pageNum.
     */
    public CustomerRelationQueryRequest(String customerId, String relationCode, int page, int pageSize) {
        this.customerId = customerId;
        this.relationCode = relationCode;
        this.pageSize = pageSize;
        this.pageNum = page;
    }

    @Override
    protected String buildUrl(String s) {
        return s + "/customerRelation/query";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // A HashMap keeps no key order, so the JSON key order can vary. Example: page 2 and
        // pageSize 20 give pageNum 2 and pageSize 20 as JSON numbers in some order.
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("customerId", customerId);
        map.put("relationCode", relationCode);
        // JSONObject is built from the map, so Integer values stay numbers and Strings stay
        // strings.
        JSONObject jsonObject = new JSONObject(map);
        params.add(new RequestParam("id", jsonObject.toString(), RequestParam.TYPE_JSON));
        super.addPagingParams(params);
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        // The anonymous TypeToken subclass keeps the RelationCustomer element type for Gson.
        Type relationCustomersType = new TypeToken<List<RelationCustomer>>(){}.getType();
        // The base conversion must leave the data as a String, or the cast throws
        // ClassCastException.
        result.setData(GsonUtils.fromJsonList((String) result.getData(), relationCustomersType));
    }
}
