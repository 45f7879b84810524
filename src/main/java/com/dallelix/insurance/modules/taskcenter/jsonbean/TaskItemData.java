/*
 * Gson-mapped record for one task entry; MissionQuery picks one by matching code against its
 * taskCode, while MissionState returns the whole parsed list of them.
 */
package com.dallelix.insurance.modules.taskcenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class TaskItemData extends DataBaseItem {

    public String code;
    public String name;
    public String imageUrl;
    public String entrySchema;
    public String parentCode;
    public String progressState;
    public boolean finishState;
    public boolean drawState;
    public String finishAward;
    public String finishAwardType;
    public String extraInfo;

    public String id;
    public String taskprogress;
    public String tasktotal;

    public String sequence;

}
