/*
 * Fetches notification messages from /notify/messages. The data string is parsed as a JSON array
 * whose elements are MessagesData, and the list is wrapped in a new MessagesData.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modules.appmain.jsonbean.MessagesData;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class MessagesRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String url) {
        return url + "/notify/messages";
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        MessagesData data=new MessagesData();
        Type type=new TypeToken<List<MessagesData>>(){}.getType();
        data.setMessageData(GsonUtils.fromJsonList((String)result.getData(),type));
        result.setData(data);
    }
}
