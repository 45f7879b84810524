/*
 * Builds the GET URL for the mission-change endpoint and carries the chosen change item along as
 * the task's attachment, so the item is available again when the result arrives.
 */
package com.dallelix.insurance.modules.taskcenter.mission;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modules.taskcenter.jsonbean.TaskMissionChangeItemData;
import com.minofen.appbasemodule.utils.StringUtils;

public class MissionChange extends HttpRequestTask {

    public String level = "";

    @Override
    protected String buildUrl(String baseUrl) {
        String url = baseUrl + "/mission/change";
        // An empty level drops the query string, leaving just base plus /mission/change; otherwise
        // level is appended as given.
        if (!StringUtils.isEmpty(level)) {
            url += "?level=" + level;
        }
        return url;
    }

    public void setChangeItem(TaskMissionChangeItemData changeItem) {
        // The caller reads the item back as the callback attachment once the change succeeds.
        setAttachment(changeItem);
    }

}
