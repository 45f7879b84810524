/*
 * One policy row in the monthly commission detail list. Every String getter maps null to "" and
 * leaves money and date fields as unparsed text, so any arithmetic or date handling belongs to the
 * caller. payIntv is an int and reads 0 when no value was set, which callers cannot tell apart
 * from a real 0 code.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class PolicyInfoListInfo extends DataBaseItem {

    private static final String CACHE_KEY = "com.dallelix.insurance.modules.mydata.jsonbean.PolicyInfoListInfo";

    private String contNo;//保单号
    private String riskCode;// 险种编号
    private String riskName;// 险种名称
    private String appntName;// 保单持有人
    private String fyc;// 保单对我所产生的佣金
    private String withdrawLimit;// 爆发上限
    private String prem;// 保费
    private int payIntv;// 缴费方式
    private String cvaliDate;// 生效日期

    public String getRiskName() {
        return this.riskName == null ? "" : this.riskName;
    }

    public String getFyc() {
        // Returns the commission text as received; no number formatting or scaling happens here.
        return this.fyc == null ? "" : fyc;
    }

    public int getPayIntv() {
        return payIntv;
    }

    public String getCvaliDate() {
        return this.cvaliDate == null ? "" : this.cvaliDate;
    }

    public String getRiskCode() {
        return this.riskCode == null ? "" : this.riskCode;
    }

    public String getAppntName() {
        return this.appntName == null ? "" : this.appntName;
    }

    public String getWithdrawLimit() {
        return this.withdrawLimit == null ? "" : this.withdrawLimit;
    }

    public String getContNo() {
        return this.contNo == null ? "" : this.contNo;
    }

    public String getPrem() {
        return this.prem == null ? "" : this.prem;
    }

}
