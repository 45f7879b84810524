/*
 * Request task that deletes one customer relation. It sends the constructor's id as the plain
 * customerRelationId parameter ahead of the base parameters.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class CustomerRelationDeleteRequest extends HttpRequestTask {

    /**
     * Set once in the constructor and read when parameters are built.
     */
    private String customerRelationId;

    public CustomerRelationDeleteRequest(String customerRelationId) {
        this.customerRelationId = customerRelationId;
    }

    @Override
    protected String buildUrl(String s) {
        return s + "/customerRelation/delete";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        params.add(new RequestParam("customerRelationId", customerRelationId));
        super.addPagingParams(params);
    }
}
