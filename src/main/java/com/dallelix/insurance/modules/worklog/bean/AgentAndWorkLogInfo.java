/*
 * Pairs one agent's details with that agent's work log summaries, grouped in a map under string
 * keys.
 */
package com.dallelix.insurance.modules.worklog.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;
import java.util.Map;

public class AgentAndWorkLogInfo extends DataBaseItem{

    public AgentInfo agentInfo;

    public Map<String,List<WorkLogProfile>> workLogProfileMap;
}
