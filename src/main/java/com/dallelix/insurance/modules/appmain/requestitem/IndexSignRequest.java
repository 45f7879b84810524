/*
 * Calls /indexSign/indexSign with only the inherited parameters and leaves response conversion to
 * the base class.
 */
package com.dallelix.insurance.modules.appmain.requestitem;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class IndexSignRequest extends HttpRequestTask {


    @Override
    protected String buildUrl(String url) {
        return url+"/indexSign/indexSign";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        super.addPagingParams(params);
    }
}
