/*
 * Describes the server call that records a dial index for a plan; the constructor fixes both
 * values, which are sent as one JSON parameter named "id".
 */
package com.dallelix.insurance.modules.proposal.data.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SaveDialedFlagRequest extends HttpRequestTask {

  private String planId;
  private int dialedIndex;

  public SaveDialedFlagRequest(String planId, int dialedIndex) {
    this.planId = planId;
    this.dialedIndex = dialedIndex;
  }

  @Override
  protected String buildUrl(String baseUrl) {
    return baseUrl + "/plan/saveDialedFlag";
  }

  @Override
  protected void addPagingParams(List<RequestParam> params) {
    Map<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("planId", planId);
    // The index is sent as a string, so 2 goes out as "2" rather than as a JSON number.
    paramsMap.put("dialedIndex", String.valueOf(dialedIndex));
    JSONObject jsonParams = new JSONObject(paramsMap);
    params.add(new RequestParam("id", jsonParams.toString(), RequestParam.TYPE_JSON));

    super.addPagingParams(params);
  }
}
