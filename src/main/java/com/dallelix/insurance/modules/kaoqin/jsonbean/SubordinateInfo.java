/*
 * Subordinate listing that holds a label plus two lists of per-person summaries, direct and
 * junior. Only the label is made null-safe.
 */
package com.dallelix.insurance.modules.kaoqin.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class SubordinateInfo extends DataBaseItem {
    public String subordinate;
    public List<SubordinateDTO> juniorsResult;
    public List<SubordinateDTO> directResult;

    public List<SubordinateDTO> getJuniorsResult() {
        return juniorsResult;
    }

    public String getSubordinate() {
        return null != subordinate ? subordinate : "";
    }

    public List<SubordinateDTO> getDirectResult() {
        return directResult;
    }
}
