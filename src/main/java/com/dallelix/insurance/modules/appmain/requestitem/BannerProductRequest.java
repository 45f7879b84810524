/*
 * Fetches banner products from /product/bannerProduct. After the base conversion the data string
 * is parsed as a JSON array of Product and wrapped in a ProductInfo, so callers receive
 * ProductInfo instead of raw text.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modules.appmain.jsonbean.Product;
import com.dallelix.insurance.modules.appmain.jsonbean.ProductInfo;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class BannerProductRequest extends HttpRequestTask {

    @Override
    protected String buildUrl(String url) {
        return url + "/product/bannerProduct";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);
    }

    @Override
    protected void convertBody(RequestResult result) {
        super.convertBody(result);
        ProductInfo info=new ProductInfo();
        Type type=new TypeToken<List<Product>>(){}.getType();
        // The cast needs the base conversion to leave a String as the data.
        info.setProducts(GsonUtils.fromJsonList((String)result.getData(),type));
        result.setData(info);
    }
}
