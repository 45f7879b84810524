/*
 * Fetches the balance detail list. The caller sets a detail type and month, and addPagingParams
 * sends them to "/wallet/getBalanceDetail". convertBody then turns the JSON text in the response
 * data into a list of YuEInfo.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.mydata.jsonbean.YuEInfo;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取余额明细列表
 */
public class BalanceDetailRequest extends HttpRequestTask {
    private String detailType;
    private String detailMonth;
    public void setDetailType(String detailType){
        this.detailType=detailType;
    }
    public void setDetailMonth(String detailMonth){
        this.detailMonth=detailMonth;
    }
    @Override
    protected String buildUrl(String host) {

        return host+ "/wallet/getBalanceDetail";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // An unset type is sent as "0" and an unset month as an empty string, and both go into the
        // list ahead of whatever the base class adds.
        params.add(new RequestParam("detailType",detailType==null?"0":detailType));
        params.add(new RequestParam("detailMonth",detailMonth==null?"":detailMonth));
        super.addPagingParams(params);

    }

    @Override
    protected void convertBody(RequestResult json) {
        super.convertBody(json);
        // After the base conversion the data must still be a String, because it is cast before
        // Gson parses it; any other type makes the cast throw.
        Type type = new TypeToken<List<YuEInfo>>() {}.getType();
        json.setData(GsonUtils.fromJsonList(((String) json.getData()),type));
    }
}
