/*
 * Earning figures kept as plain strings exactly as received. Each getter returns "" for a missing
 * value rather than "0", so callers that parse these as numbers must handle the empty case
 * themselves.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class MyEarnings extends DataBaseItem {

    private String totalEarnings;// 总估算收益总和
    private String monthEarning;// 当月估算收益
    private String actualEarning; // 上月实际收益
    private String earningDetail; // 详情

    public String getTotalEarnings() {
        return this.totalEarnings == null ? "" : this.totalEarnings;
    }

    public String getMonthEarning() {
        return this.monthEarning == null ? "" : this.monthEarning;
    }

    public String getActualEarning() {
        return this.actualEarning == null ? "" : this.actualEarning;
    }

    public String getEarningDetail() {
        return this.earningDetail == null ? "" : this.earningDetail;
    }

}
