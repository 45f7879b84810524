/*
 * Fetches the menu grouped by module from /menu/list. The reply object's userMenuList field holds
 * a JSON array of modules, which is parsed into a List of ModuleEntry.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modules.appmain.jsonbean.ModuleEntry;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuListRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String url) {
        return url + "/menu/list";
    }

    @Override
    protected void convertBody(RequestResult result) {
        // super.convertBody is not called, so the raw data is parsed directly.
        String dataStr = (String) result.getData();
        try {
            JSONObject object = new JSONObject(dataStr);
            Type type = new TypeToken<List<ModuleEntry>>() {
            }.getType();
            // optString gives an empty string when the key is missing, and that string is then
            // passed to the parser.
            result.setData(GsonUtils.fromJsonList(object.optString("userMenuList"), type));
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure sets the data to null instead of leaving the raw string.
            result.setData(null);
        } catch (Exception e) {
            e.printStackTrace();
            result.setData(null);
        }
    }

}
