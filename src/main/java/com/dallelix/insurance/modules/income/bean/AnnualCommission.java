/*
 * Holds one policy row of first-year commission data: the policyholder's identity fields, the
 * product, the effective date, the policy number, and first-year premium and commission, all kept
 * as strings exactly as received.
 */
package com.dallelix.insurance.modules.income.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class AnnualCommission extends DataBaseItem {

    public String appntName;        //保单持有人姓名
    public String appntIDType;      //证件类型
    public String appntIDNo;        //证件号码
    public String appntBirthday;    //出生日期
    public String appntSex;         //性别
    public String appntNo;          //投保人编码
    public String riskCode;         //责任类型
    public String riskName;         //险种名称
    public String cvaliDate;        //生效日期
    public String contNo;           //保单号
    public String prem;             //首年保费
    public String fyc;              //首年佣金

    /**
     * Renders every field as name = 'value' pairs under a Test{ prefix. The order is fixed and
     * differs from declaration order, and null fields print as null.
     */
    @Override
    public String toString() {
        return "Test{" +
                "appntBirthday = '" + appntBirthday + '\'' +
                ",riskName = '" + riskName + '\'' +
                ",appntNo = '" + appntNo + '\'' +
                ",fyc = '" + fyc + '\'' +
                ",appntSex = '" + appntSex + '\'' +
                ",appntIDNo = '" + appntIDNo + '\'' +
                ",cvaliDate = '" + cvaliDate + '\'' +
                ",appntIDType = '" + appntIDType + '\'' +
                ",riskCode = '" + riskCode + '\'' +
                ",appntName = '" + appntName + '\'' +
                ",contNo = '" + contNo + '\'' +
                ",prem = '" + prem + '\'' +
                "}";
    }
}
