/*
 * Sends a title search to the same queryContenbyTitle path as QueryContentByTitleRequest, but with
 * status fixed to "1". Unlike that class, it leaves the response body as the base class converts
 * it.
 */
package com.dallelix.insurance.modules.study.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;

import java.util.List;

public class QueryOnlineContentByTitleRequest extends HttpRequestTask {
	
	public String title;
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	protected String buildUrl(String baseUrl) {
		return baseUrl + "/study/" + "queryContenbyTitle";
	}
	
	@Override
	protected void addPagingParams(List<RequestParam> params) {
		params.add(new RequestParam("title", title));
		params.add(new RequestParam("status", "1"));
		super.addPagingParams(params);
	}
	
	@Override
	protected void convertBody(RequestResult requestResult) {
		super.convertBody(requestResult);

	}
}
