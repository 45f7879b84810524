/*
 * Holds an agent's job level, team member lists and a level description that is filled in lazily.
 */
package com.dallelix.insurance.modules.worklog.bean;

import android.text.TextUtils;

import com.dallelix.insurance.modulebase.DataBaseItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;
import com.minofen.appbasemodule.datadictionary.HQDataDicManager;

import java.util.List;

public class AgentInfo extends DataBaseItem {
    public  String hasJunior;
    public String jobLevel;

    public String levelDesc;

    public List<TeamMember> directGroups;
    public List<TeamMember> juniors;
    /**
     * Looks up the description only while levelDesc is empty. It compares jobLevel with each
     * agent_job_level key and caches the ext value of the first match. With no match, levelDesc
     * stays empty and the lookup runs again on the next call.
     */
    public String getLevelDesc(){
        if(TextUtils.isEmpty(levelDesc)){
            List<HQDataDicItem> list =  HQDataDicManager.instance.getTypeListItem("agent_job_level");
            for(HQDataDicItem item:list){
                if(item.getKey().equals(jobLevel)){
                    levelDesc = item.getExtValue();
                    break;
                }
            }
        }
        return levelDesc;
    }
}
