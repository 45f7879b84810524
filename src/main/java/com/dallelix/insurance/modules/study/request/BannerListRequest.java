/*
 * Sends a banner list request to the base URL plus /study/banner. menuId goes ahead of the
 * parameters added by super.addPagingParams. After the base class has converted the body, the
 * response data is parsed into a list of BannerInfo.
 */
package com.dallelix.insurance.modules.study.request;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.study.jsonbean.BannerInfo;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class BannerListRequest extends HttpRequestTask {
	
	public String menuId;
	
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	
	@Override
	protected String buildUrl(String baseUrl) {
		return baseUrl + "/study/" + "banner";
	}
	
	@Override
	protected void addPagingParams(List<RequestParam> params) {
		params.add(new RequestParam("menuId", menuId));
		super.addPagingParams(params);
	}
	
	@Override
	protected void convertBody(RequestResult requestResult) {
		super.convertBody(requestResult);

		Type listType = new TypeToken<List<BannerInfo>>() {}.getType();
		// The base conversion must leave the data as a JSON string; any other type fails the
		// String cast.
		requestResult.setData(GsonUtils.fromJsonList((String) requestResult.getData(), listType));
	}
}
