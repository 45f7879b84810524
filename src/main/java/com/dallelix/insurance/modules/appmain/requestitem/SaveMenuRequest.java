/*
 * Posts ordered menu items to /menu/saveMenu. The items are wrapped so Gson writes an object with
 * an itemList field, such as {"itemList":[{"menuBtnId":...,"order":"0"}]}. That JSON is sent as
 * one JSON-typed parameter named id.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.dallelix.insurance.modules.appmain.presenter.AllFeaturesPresenterImpl;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.List;

public class SaveMenuRequest extends HttpRequestTask {

    private static class Wapper {
        public List<AllFeaturesPresenterImpl.MenuItem> itemList;
    }

    private Wapper wrapper = new Wapper();

    public SaveMenuRequest(List<AllFeaturesPresenterImpl.MenuItem> items) {
        wrapper.itemList = items;
    }

    @Override
    protected String buildUrl(String url) {
        return url + "/menu/saveMenu";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        String jsonStr = GsonUtils.gson.toJson(wrapper);
        params.add(new RequestParam("id", jsonStr, RequestParam.TYPE_JSON));
        super.addPagingParams(params);
    }

}
