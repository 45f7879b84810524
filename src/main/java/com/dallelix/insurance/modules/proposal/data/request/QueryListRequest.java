/*
 * Describes the paged list query. It sends tabId, pageSize, pageNum and an optional name as one
 * JSON parameter named "id", then turns the reply body into a list of ProposalEntry.
 */
package com.dallelix.insurance.modules.proposal.data.request;

import android.text.TextUtils;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.proposal.entry.ProposalEntry;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class QueryListRequest extends HttpRequestTask {

  /**
   * Fixed value sent with every query; nothing in this class changes it.
   */
  private int tabId = 6;
  /**
   * Default only; ProposalDataRepository.requestQueryList overwrites it with the caller's value,
   * which is 20 from ProposalPresenter.
   */
  public int pageSize = 10;
  public int pageNum;
  public String name;

  @Override
  protected String buildUrl(String baseUrl) {
    return baseUrl + "/applyProgress/queryList";
  }

  @Override
  protected void addPagingParams(List<RequestParam> params) {
    Map<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("tabId", tabId);
    paramsMap.put("pageSize", pageSize);
    paramsMap.put("pageNum", pageNum);
    // An empty or null name is left out of the JSON, so the server gets no name filter rather than
    // an empty one.
    if (!TextUtils.isEmpty(name))
      paramsMap.put("name", name);
    JSONObject jsonParams = new JSONObject(paramsMap);
    params.add(new RequestParam("id", jsonParams.toString(), RequestParam.TYPE_JSON));

    super.addPagingParams(params);
  }

  @Override
  protected void convertBody(RequestResult requestResult) {
    // The base conversion runs first, and the data it leaves is then read as a String. The parsed
    // list replaces it, so callbacks receive a List of ProposalEntry.
    super.convertBody(requestResult);

    String body = (String) requestResult.getData();
    List<ProposalEntry> proposalEntries = ProposalEntry.arrayProposalEntryFromData(body);
    requestResult.setData(proposalEntries);
  }
}
