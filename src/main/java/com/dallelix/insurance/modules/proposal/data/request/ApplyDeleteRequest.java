/*
 * Describes the server call that deletes an application, sending planId and applyId as one JSON
 * parameter named "id". It keeps the base convertBody, and ProposalDataRepository.deleteApply
 * looks only at the status.
 */
package com.dallelix.insurance.modules.proposal.data.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApplyDeleteRequest extends HttpRequestTask {
  public String planId;
  public String applyId;

  @Override
  protected String buildUrl(String baseUrl) {
    return baseUrl + "/applyProgress/deleteApply";
  }

  @Override
  protected void addPagingParams(List<RequestParam> params) {
    Map<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("planId", planId);
    paramsMap.put("applyId", applyId);
    JSONObject jsonParams = new JSONObject(paramsMap);
    params.add(new RequestParam("id", jsonParams.toString(), RequestParam.TYPE_JSON));

    // The base class's paging parameters are appended after the id parameter.
    super.addPagingParams(params);
  }

}
