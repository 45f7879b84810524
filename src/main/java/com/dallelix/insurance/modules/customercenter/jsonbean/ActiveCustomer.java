/*
 * Holds one customer's id, name, mobile, a preStat number, the enroll, register, sign and
 * attention times, and an isUnfold flag.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ActiveCustomer extends DataBaseItem {
    public static final int STATE_ENROLL = 3;
    public static final int STATE_REGIEST = 4;
    public static final int STATE_SIGN = 5;
    public String customerId;
    public String customerName;
    public String customerMobile;
    public int preStat;
    public String enrollDate;
    public String registerDate;
    public String signDate;
    public String attentionTime;
    public boolean isUnfold;

    // Sets isUnfold to false explicitly, which matches the Java default for a boolean, so every
    // new instance starts with it false.
    public ActiveCustomer() {
        isUnfold = false;
    }
}
