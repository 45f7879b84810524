/*
 * Holds one mission-change entry, which MissionChange stores as its request attachment for the
 * caller to read back.
 */
package com.dallelix.insurance.modules.taskcenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class TaskMissionChangeItemData extends DataBaseItem {

    public long level;
    public boolean finishState;
    public boolean drawState;
    public long awards;
    public String awardsType;
    public long limited;

}
