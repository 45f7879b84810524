/*
 * Fetches the permission entries for a power code, given at construction, from
 * /role/getPowerByCode. It converts the reply into a list of PowerEntry objects.
 */
package com.dallelix.insurance.modules.usercenter.versionhistory;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.usercenter.jsonbean.PowerEntry;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerRequest extends HttpRequestTask {

    private String powerCode;

    public PowerRequest(String powerCode) {
        this.powerCode = powerCode;
    }

    @Override
    protected String buildUrl(String server) {
        return server + "/role/getPowerByCode";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("powerCode", this.powerCode));

        super.addPagingParams(params);
    }

    /**
     * The reply is a JSON object whose menuPower field holds a JSON array as a string, so it is
     * parsed twice: first with org.json, then with Gson. A JSONException leaves the raw string as
     * the data. Unlike ChannelListRequest, this method then always runs the base conversion on
     * whatever data the result holds at that point. Exceptions other than JSONException, such as
     * one thrown by Gson, are not caught.
     */
    @Override
    protected void convertBody(RequestResult result) {
        try {

            JSONObject jsonObject = new JSONObject((String) result.getData());
            String menuPower = jsonObject.optString("menuPower");
            List<PowerEntry> powerEntries = GsonUtils.fromJsonList(menuPower, new TypeToken<List<PowerEntry>>() {
            }.getType());
            result.setData(powerEntries);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.convertBody(result);
    }

}
