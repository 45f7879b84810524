/*
 * Sends a title search to the queryContenbyTitle study path with a fixed status of "0", then the
 * base class's parameters. After the base conversion, the response data is parsed into a list of
 * StudyDTO. QueryOnlineContentByTitleRequest uses the same path with status "1" and does not parse
 * the body.
 */
package com.dallelix.insurance.modules.study.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.study.jsonbean.StudyDTO;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class QueryContentByTitleRequest extends HttpRequestTask {
	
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
		// The status value is fixed here and cannot be set by the caller.
		params.add(new RequestParam("status", "0"));
		super.addPagingParams(params);
	}
	
	@Override
	protected void convertBody(RequestResult requestResult) {
		super.convertBody(requestResult);

		Type listType = new TypeToken<List<StudyDTO>>() {}.getType();
		requestResult.setData(GsonUtils.fromJsonList((String) requestResult.getData(), listType));
	}
}
