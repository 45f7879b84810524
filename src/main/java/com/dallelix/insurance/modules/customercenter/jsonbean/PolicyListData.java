/*
 * Holds one policy's name, number, premium, insured people, start and end times and status as
 * private Strings with plain getters and setters, plus a nested list of PolicyListData; unset
 * fields read back as null.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class PolicyListData extends DataBaseItem {

    private String policyName;
    private String policyNum;
    private String premium;
    // Unlike the other fields, this one starts with a capital letter, while its accessors are
    // named getInsuredPeople and setInsuredPeople.
    private String InsuredPeople;
    private String policyStartTime;
    private String policyEndTime;
    private String policyStatus;

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getPolicyNum() {
        return policyNum;
    }

    public void setPolicyNum(String policyNum) {
        this.policyNum = policyNum;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getInsuredPeople() {
        return InsuredPeople;
    }

    // The parameter differs from the field only in letter case, so the bare assignment targets the
    // field without needing this.
    public void setInsuredPeople(String insuredPeople) {
        InsuredPeople = insuredPeople;
    }

    public String getPolicyStartTime() {
        return policyStartTime;
    }

    public void setPolicyStartTime(String policyStartTime) {
        this.policyStartTime = policyStartTime;
    }

    public String getPolicyEndTime() {
        return policyEndTime;
    }

    public void setPolicyEndTime(String policyEndTime) {
        this.policyEndTime = policyEndTime;
    }

    public String getPolicyStatus() {
        return policyStatus;
    }

    public void setPolicyStatus(String policyStatus) {
        this.policyStatus = policyStatus;
    }

    public List<PolicyListData> getPolicyListData() {
        return policyListData;
    }

    public void setPolicyListData(List<PolicyListData> policyListData) {
        this.policyListData = policyListData;
    }

    // Holds rows of this same type, so a list can nest inside each row; the getter returns this
    // list itself, which is null until set.
    private List<PolicyListData> policyListData;

}
