/*
 * Sends the commission request to the yearCommission endpoint and turns the response body into a
 * list of AnnualCommission.
 */
package com.dallelix.insurance.modules.income.earnings;

import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.income.bean.AnnualCommission;
import com.dallelix.insurance.modules.income.bean.AnnualCommissionRequest;
import com.minofen.appbasemodule.net.RequestParam;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class AnnualCommissionTask extends HttpRequestTask {

	private AnnualCommissionRequest request;

	public AnnualCommissionTask(AnnualCommissionRequest request) {
		this.request = request;
	}

	@Override
	protected String buildUrl(String host) {
		return host + "/user/yearCommission";
	}

	@Override
	protected void addPagingParams(List<RequestParam> params) {
		// The whole request is serialized with Gson and sent as one JSON-typed parameter named
		// "id", before the base paging parameters.
		String value = GsonUtils.gson.toJson(request);
		params.add(new RequestParam("id", value, RequestParam.TYPE_JSON));
		super.addPagingParams(params);
	}

	@Override
	protected void convertBody(RequestResult result) {
		// The base conversion runs first; the data it leaves is cast to String, so it must be JSON
		// text.
		super.convertBody(result);
		// TypeToken keeps the List's element type, which erasure would otherwise lose at runtime.
		Type type = new TypeToken<List<AnnualCommission>>() {
		}.getType();
		result.setData(GsonUtils.fromJsonList((String) result.getData(), type));
	}
}
