/*
 * Request task that asks the proposal endpoint to make a proposal for a customer. The CustomerDTO
 * given to the constructor is serialized by Gson and sent as the JSON parameter id.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerDTO;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.List;

public class MakeProposalRequest extends HttpRequestTask {

    /**
     * Fixed at construction and read only when parameters are built.
     */
    private CustomerDTO customerDto;

    public MakeProposalRequest(CustomerDTO customerDto) {
        this.customerDto = customerDto;
    }

    @Override
    protected String buildUrl(String s) {
        return s + "/proposal/makeProposal";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // Serialized at parameter time, so any change to the DTO before then is sent.
        String customerDtoString = GsonUtils.gson.toJson(customerDto);
        params.add(new RequestParam("id", customerDtoString, RequestParam.TYPE_JSON));
        super.addPagingParams(params);
    }
}
