/*
 * Attendance sign-in record with null-safe accessors: the string getters return "" or "0,0" in
 * place of null, and getNowDate falls back to the current time.
 */
package com.dallelix.insurance.modules.kaoqin.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.Date;

public class AttendanceInfo extends DataBaseItem {
    private String address;
    private String lngLatValue;
    private long nowDate;
    private int signState;
    private long signTime;
    private String comments;
    private int distance;
    private String officeTime;

    public String getAddress() {
        // Returns "" only when no address was ever set, because the setter already turns a null
        // into "".
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public String getLngLatValue() {
        return lngLatValue == null ? "" : lngLatValue;
    }

    public void setLngLatValue(String lngLatValue) {
        // A null coordinate string is stored as "0,0", so after setLngLatValue(null) the getter
        // returns "0,0". If the setter was never called, the getter returns "".
        this.lngLatValue = null == lngLatValue ? "0,0" : lngLatValue;
    }

    public long getNowDate() {
        // A zero timestamp is read as "unset", and the device clock's current millisecond time is
        // returned instead; each such call gives a fresh value.
        return nowDate == 0 ? new Date().getTime() : nowDate;
    }

    public void setNowDate(long nowDate) {
        this.nowDate = nowDate;
    }

    public int getSignState() {
        return signState;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }

    public long getSignTime() {
        return signTime;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public String getComments() {
        return comments == null ? "" : comments;
    }

    public void setComments(String comments) {
        this.comments = null == comments ? "" : comments;
    }

    public int getDistacne() {
        return distance;
    }

    public void setDistacne(int distacne) {
        this.distance = distacne;
    }

    public String getOfficeTime() {
        // The getter and setter both map null to "0,0", so this property never yields null or "".
        return officeTime == null ? "0,0" : officeTime;
    }

    public void setOfficeTime(String officeTime) {
        this.officeTime = null == officeTime ? "0,0" : officeTime;
    }
}
