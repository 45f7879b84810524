/*
 * Calls the yearAmountIncome endpoint, sending the year as a "year" parameter and then the base
 * class's paging parameters.
 */
package com.dallelix.insurance.modules.income.earnings;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

public class YearAmountIncomeTask extends HttpRequestTask {

	private String year;

	public YearAmountIncomeTask(String year) {
		this.year = year;
	}

	@Override
	protected String buildUrl(String host) {
		return host + "/user/yearAmountIncome";
	}

	@Override
	protected void addPagingParams(List<RequestParam> params) {
		// The year goes in as given, with no format check.
		params.add(new RequestParam("year", year));
		super.addPagingParams(params);
	}

}
