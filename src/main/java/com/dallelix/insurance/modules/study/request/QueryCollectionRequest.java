/*
 * Requests the queryConllection study path with one parameter whose name comes from key, followed
 * by the base class's parameters. The response is left to the base class.
 */
package com.dallelix.insurance.modules.study.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class QueryCollectionRequest extends HttpRequestTask {
	
	private String key;	// 作为参数名发送，值固定为 "1"
	
	public void setKey(String key) {
		this.key = key;
	}
	
	@Override
	protected String buildUrl(String baseUrl) {
		return baseUrl + "/study/" + "queryConllection";
	}
	
	@Override
	protected void addPagingParams(List<RequestParam> params) {
		params.add(new RequestParam(key, "1"));
		super.addPagingParams(params);
	}
	
}
