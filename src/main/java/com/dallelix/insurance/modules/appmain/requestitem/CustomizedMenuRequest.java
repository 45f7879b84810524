/*
 * Fetches the user's customized menu from /menu/customizedList and replaces the string data with a
 * parsed List of MenuEntry.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class CustomizedMenuRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String url) {
        return url + "/menu/customizedList";
    }

    @Override
    protected void convertBody(RequestResult result) {
        String dataStr = (String) result.getData();
        Type type = new TypeToken<List<MenuEntry>>() {
        }.getType();
        result.setData(GsonUtils.fromJsonList(dataStr, type));
    }
}
