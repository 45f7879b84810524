/*
 * Holds a birthday count, an activeGuestCount and a list of CustomerInfo records, and the list is
 * null until assigned.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CustomerCenterInfo extends DataBaseItem {
    public int birthCount; // 生日数量
    public int activeGuestCount; // 签到未关注
    public List<CustomerInfo> customerInfoList;
}
