/*
 * Fetches notify products from /product/notifyProduct. After the base conversion the data string
 * is parsed as a JSON array of Notify and wrapped in a NotifyInfo, so callers receive NotifyInfo.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modules.appmain.jsonbean.Notify;
import com.dallelix.insurance.modules.appmain.jsonbean.NotifyInfo;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class NotifyProductRequest extends HttpRequestTask {
    @Override
    protected String buildUrl(String url) {
        return url+"/product/notifyProduct";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        NotifyInfo info=new NotifyInfo();
        Type type=new TypeToken<List<Notify>>(){}.getType();
        // The cast needs the base conversion to leave a String as the data.
        info.setNotifies(GsonUtils.fromJsonList((String)result.getData(),type));
        result.setData(info);
    }
}
