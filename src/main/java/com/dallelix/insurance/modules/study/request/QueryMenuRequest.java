/*
 * Requests the menu study endpoint, sending menuType and menuId ahead of the base class's
 * parameters. convertBody only defers to the base class, so the data stays in whatever form the
 * base class leaves it.
 */
package com.dallelix.insurance.modules.study.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;

import java.util.List;

public class QueryMenuRequest extends HttpRequestTask {
	
	private String menuType;
	
	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}
	
	private String menuId;

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	
	@Override
	protected String buildUrl(String baseUrl) {
		return baseUrl + "/study/" + "menu";
	}
	
	@Override
	protected void addPagingParams(List<RequestParam> params) {
		// Both parameters are always added, even when a setter was never called.
		params.add(new RequestParam("menuType", menuType));
		params.add(new RequestParam("menuId", menuId));
		super.addPagingParams(params);
	}
	
	@Override
	protected void convertBody(RequestResult requestResult) {
		super.convertBody(requestResult);

	}
}
