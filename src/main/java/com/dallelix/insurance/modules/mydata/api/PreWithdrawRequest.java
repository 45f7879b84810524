/*
 * Submits a withdrawal pre-check to "/wallet/preWithdraw". The caller supplies a PreWithdrawInfo,
 * and addPagingParams sends its amount, fee, fee type, bank code and bank account as parameters.
 */
package com.dallelix.insurance.modules.mydata.api;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.mydata.jsonbean.PreWithdrawInfo;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

/**
 * 提现预处理
 */
public class PreWithdrawRequest extends HttpRequestTask {
    private PreWithdrawInfo withdrawInfo;
    public void setWithdrawInfo(PreWithdrawInfo info){
        this.withdrawInfo=info;
    }
    @Override
    protected String buildUrl(String host) {

        return host+ "/wallet/preWithdraw";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // When no info was set, a new PreWithdrawInfo is created and kept in the field, so the
        // parameters come from its initial getter values.
        if(withdrawInfo==null){
            withdrawInfo=new PreWithdrawInfo();
        }
        params.add(new RequestParam("amount",withdrawInfo.getAmount()));
        params.add(new RequestParam("fee",withdrawInfo.getFee()));
        params.add(new RequestParam("feeType",withdrawInfo.getFeeType()));
        params.add(new RequestParam("bankCode",withdrawInfo.getBankCode()));
        // The bankAccount parameter is read from getBack_account.
        params.add(new RequestParam("bankAccount",withdrawInfo.getBack_account()));
        super.addPagingParams(params);

    }
}
