/*
 * Requests the queryContentAndMenuByMenuId study endpoint, sending menuId ahead of the parameters
 * added by super.addPagingParams. After the base conversion, the response data is parsed into a
 * list of NewsInfo. RecommendFragment's news list reads only the first entry of this list.
 */
package com.dallelix.insurance.modules.study.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.study.jsonbean.NewsInfo;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class QueryContentAndMenuByMenuIdRequest extends HttpRequestTask {
	
	public String menuId;
	
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	
	@Override
	protected String buildUrl(String baseUrl) {
		return baseUrl + "/study/" + "queryContentAndMenuByMenuId";
	}
	
	@Override
	protected void addPagingParams(List<RequestParam> params) {
		params.add(new RequestParam("menuId", menuId));
		super.addPagingParams(params);
	}
	
	@Override
	protected void convertBody(RequestResult requestResult) {
		super.convertBody(requestResult);

		Type listType = new TypeToken<List<NewsInfo>>() {}.getType();
		// The data must still be a JSON string at this point, or the cast fails.
		requestResult.setData(GsonUtils.fromJsonList((String) requestResult.getData(), listType));
	}
}
