/*
 * Describes the server call that copies an application: its URL path, a JSON body carrying planId
 * and applyId, and the parsing of the reply down to the new plan id. ProposalDataRepository fills
 * the two public fields before handing the task to executeAsync.
 */
package com.dallelix.insurance.modules.proposal.data.request;

import android.text.TextUtils;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class ApplyCopyRequest extends HttpRequestTask {

  public String planId;
  public String applyId;
  @Override
  protected String buildUrl(String baseUrl) {
    return baseUrl+"/applyProgress/copyApply";
  }

  @Override
  protected void addPagingParams(List<RequestParam> params) {
    Map<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("planId", planId);
    paramsMap.put("applyId", applyId);
    JSONObject jsonParams = new JSONObject(paramsMap);
    // Both ids are packed into one JSON string, which is sent as a single parameter named "id".
    params.add(new RequestParam("id", jsonParams.toString(), RequestParam.TYPE_JSON));

    super.addPagingParams(params);
  }

  @Override
  protected void convertBody(RequestResult requestResult) {

    String result = null;
    try {
      String res = (String) requestResult.getData();

      JSONObject response=null;
      if(!TextUtils.isEmpty(res)){
        response=new JSONObject(res);
      }

      if(response!=null)
        result =response.optString("planNewId");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    requestResult.setData(result);
  }
}
