/*
 * Holds one policy row's id, name, holder, premium, date, status and two URL strings behind plain
 * getters and setters, plus a list of further InsureProgressData. No accessor substitutes
 * defaults, so every getter returns null for an unset field.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class InsureProgressData extends DataBaseItem {

    private String policyID;
    private String policyName;
    private String policyHolder;
    private String premium;
    private String policyDate;
    private String editBaseUrl;
    private String detailUrl;

    public String getPolicyID() {
        return policyID;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getPolicyHolder() {
        return policyHolder;
    }

    public void setPolicyHolder(String policyHolder) {
        this.policyHolder = policyHolder;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getPolicyDate() {
        return policyDate;
    }

    public void setPolicyDate(String policyDate) {
        this.policyDate = policyDate;
    }

    public String getEditBaseUrl() {
        return editBaseUrl;
    }

    public void setEditBaseUrl(String editBaseUrl) {
        this.editBaseUrl = editBaseUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    private String policyStatus;

    public String getPolicyStatus() {
        return policyStatus;
    }

    public void setPolicyStatus(String policyStatus) {
        this.policyStatus = policyStatus;
    }

    // Returns the stored list itself, not a copy, so adding to it changes this object; it is null
    // until set.
    public List<InsureProgressData> getInsureProgressData() {
        return insureProgressData;
    }

    public void setInsureProgressData(List<InsureProgressData> insureProgressData) {
        this.insureProgressData = insureProgressData;
    }

    // The element type is this class, so one instance can wrap a list of rows, and each row
    // carries its own nested list, which may be null; code that walks it recursively must stop at
    // null.
    private List<InsureProgressData> insureProgressData;
}
