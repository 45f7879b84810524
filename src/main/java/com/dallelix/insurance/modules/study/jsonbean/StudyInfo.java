/*
 * Holds three separate StudyDTO lists, each returned by its getter exactly as stored, so any of
 * them may be null when the field was never set.
 */
package com.dallelix.insurance.modules.study.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class StudyInfo extends DataBaseItem {

    public List<StudyDTO> threemonthList;
    public List<StudyDTO> weekList;
    public List<StudyDTO> threeMonthListAgo;

    public List<StudyDTO> getThreemonthList() {
        return threemonthList;
    }

    public List<StudyDTO> getWeekList() {
        return weekList;
    }

    public List<StudyDTO> getThreeMonthListAgo() {
        return threeMonthListAgo;
    }

}
