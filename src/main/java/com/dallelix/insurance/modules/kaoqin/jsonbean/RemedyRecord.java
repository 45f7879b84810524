/*
 * Remedy sign-in entry holding the time that needed remedying, the remedy date, a sign state, a
 * result code and a list of detail rows.
 */
package com.dallelix.insurance.modules.kaoqin.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class RemedyRecord extends DataBaseItem {
    private long needRemedyTime;
    private long remedyDate;
    private int signState;
    private int remedyResult;
    /**
     * Detail rows are returned exactly as stored and may be null if none were set.
     */
    private List<RemedyRecordInfo> list;

    public List<RemedyRecordInfo> getList() {
        return list;
    }

    public void setList(List<RemedyRecordInfo> list) {
        this.list = list;
    }

    public long getNeedRemedyTime() {
        return needRemedyTime;
    }

    public void setNeedRemedyTime(long needRemedyTime) {
        this.needRemedyTime = needRemedyTime;
    }

    public long getRemedyDate() {
        return remedyDate;
    }

    public void setRemedyDate(long remedyDate) {
        this.remedyDate = remedyDate;
    }

    public int getSignState() {
        return signState;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }

    public int getRemedyResult() {
        return remedyResult;
    }

    public void setRemedyResult(int remedyResult) {
        this.remedyResult = remedyResult;
    }
}
