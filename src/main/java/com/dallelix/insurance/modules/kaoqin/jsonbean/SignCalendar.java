/*
 * Groups sign-in entries into three lists, normal, late and unsigned, which are returned as stored
 * with no null substitution.
 */
package com.dallelix.insurance.modules.kaoqin.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

/**
 * 签到日历data
 */

public class SignCalendar extends DataBaseItem {

    private List<SignInfo> normal;
    private List<SignInfo> late;
    private List<SignInfo> unsign;

    public List<SignInfo> getNormal() {
        return normal;
    }

    public void setNormal(List<SignInfo> normal) {
        this.normal = normal;
    }

    public List<SignInfo> getLate() {
        return late;
    }

    public void setLate(List<SignInfo> late) {
        this.late = late;
    }

    public List<SignInfo> getUnsign() {
        return unsign;
    }

    public void setUnsign(List<SignInfo> unsign) {
        this.unsign = unsign;
    }
}
