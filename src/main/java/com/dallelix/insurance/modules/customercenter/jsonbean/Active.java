/*
 * Holds one activity's name, start and end times, counts and amounts in public fields that callers
 * read directly.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import android.text.TextUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Active {
    public String actName;
    public int visitorSum;
    public int attendanceSum;
    public int signNum;
    public String startTime;
    public String endTime;
    public int signSum;
    public String signPre;
    public double signAmount;
    public double preAmount;

    // A null or empty signPre yields "0"; for example, "12" is returned unchanged.
    public String getSignPre() {
        return TextUtils.isEmpty(signPre) ? "0" : signPre;
    }
}
