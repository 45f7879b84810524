/*
 * Keeps MyEarningsTask's "month" parameter but sends the request to the ranking income
 * distribution endpoint.
 */
package com.dallelix.insurance.modules.income.earnings;

/**
 * Description : 总排名收益
 */

public class RankingIncomeDistributionTask extends MyEarningsTask {

    public RankingIncomeDistributionTask(String month) {
        super(month);
    }

    @Override
    protected String buildUrl(String host) {
        return host + "/user/rankingIncome/distribution";
    }
}
