/*
 * Requests the queryContentById study endpoint, sending contentId ahead of the base class's
 * parameters; the response is left to the base class.
 */
package com.dallelix.insurance.modules.study.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class QueryContentByIdRequest extends HttpRequestTask {
	
	public String contentId;
	
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	
	@Override
	protected String buildUrl(String baseUrl) {
		return baseUrl + "/study/" + "queryContentById";
	}
	
	@Override
	protected void addPagingParams(List<RequestParam> params) {
		params.add(new RequestParam("contentId", contentId));
		super.addPagingParams(params);
	}

}
