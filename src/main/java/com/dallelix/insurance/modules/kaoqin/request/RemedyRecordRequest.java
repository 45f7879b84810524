/*
 * Request for the "/signin/remedyRecord" path that turns the JSON payload into a list of
 * RemedyRecordInfo.
 */
package com.dallelix.insurance.modules.kaoqin.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.kaoqin.jsonbean.RemedyRecordInfo;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class RemedyRecordRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String base) {
        return base + "/signin/remedyRecord";
    }

    @Override
    protected void convertBody(RequestResult result) {
        // The base conversion runs first, and the cast below assumes it leaves the raw JSON text
        // as a String in the result's data.
        super.convertBody(result);
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build a typed list.
        Type type = new TypeToken<List<RemedyRecordInfo>>() {
        }.getType();
        result.setData(GsonUtils.fromJsonList((String) result.getData(), type));
    }
}
