package com.dallelix.insurance.modules.kaoqin.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

/**
 * One group of the remedy record list returned by /signin/remedyRecord. RecordActivity flattens
 * the groups' records into a single list.
 */
public class RemedyRecordInfo extends DataBaseItem {
    private List<RemedyRecord> list;

    public List<RemedyRecord> getList() {
        return list;
    }

    public void setList(List<RemedyRecord> list) {
        this.list = list;
    }
}
