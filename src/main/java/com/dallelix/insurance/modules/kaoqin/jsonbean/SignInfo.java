package com.dallelix.insurance.modules.kaoqin.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

/**
 * One day entry of the sign-in calendar (normal, late or unsigned), as listed by SignCalendar.
 */
public class SignInfo extends DataBaseItem {
    private long signTime;
    private String address;

    public long getSignTime() {
        return signTime;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
