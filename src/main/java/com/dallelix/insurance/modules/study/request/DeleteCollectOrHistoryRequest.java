/*
 * Requests the deleteCollectOrHistory study endpoint. It sends the history and collection flags,
 * then the content ids as one JSON array, and finally the parameters added by
 * super.addPagingParams. The response is not converted beyond the base class.
 */
package com.dallelix.insurance.modules.study.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.util.List;

public class DeleteCollectOrHistoryRequest extends HttpRequestTask {
	
	public List<String> contentIds;
	public String history;
	public String collection;
	
	public void setContentIds(List<String> contentIds) {
		this.contentIds = contentIds;
	}
	
	public void setHistory(String history) {
		this.history = history;
	}
	
	public void setCollection(String collection) {
		this.collection = collection;
	}
	
	@Override
	protected String buildUrl(String baseUrl) {
		return baseUrl + "/study/" + "deleteCollectOrHistory";
	}
	
	@Override
	protected void addPagingParams(List<RequestParam> params) {
		// Both flags are always sent, including when they were never set.
		params.add(new RequestParam("history", history));
		params.add(new RequestParam("collection", collection));
		
		// Gson turns the id list into a single array string, e.g. ["a","b"], marked as a JSON
		// array. The parameter is left out when the list is null, while an empty list sends [].
		if(null != contentIds) {
			String contentIdsStr = GsonUtils.gson.toJson(contentIds);
			params.add(new RequestParam("contentIds", contentIdsStr, RequestParam.TYPE_JSON_ARRAY));
		}
		super.addPagingParams(params);
	}
}
