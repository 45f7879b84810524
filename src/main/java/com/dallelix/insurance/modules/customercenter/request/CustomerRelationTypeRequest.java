/*
 * Request task for the list of relation types. No parameters are added here, and the reply text is
 * parsed into a List of RelationEntry.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.customercenter.jsonbean.RelationEntry;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class CustomerRelationTypeRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String s) {
        return s + "/customerRelation/type";
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        // The anonymous TypeToken subclass keeps the RelationEntry element type that erasure would
        // drop.
        Type type = new TypeToken<List<RelationEntry>>() { }.getType();
        // The cast requires the base conversion to leave the data as a String.
        result.setData(GsonUtils.fromJsonList((String) result.getData(), type));
    }
}
