/*
 * Per-subordinate sign-in summary with public count fields and getters that never return null.
 */
package com.dallelix.insurance.modules.kaoqin.jsonbean;

import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;

public class SubordinateDTO extends DataBaseItem {
    public String agentName;
    public String imgHeader;
    public int lateDays;
    public int normalDays;
    public int signDays;
    public int unsignDays;

    public String getAgentName() {
        return null != agentName ? agentName : "";
    }

    public String getImgHeader() {
        // A non-null header is passed through UrlResolver.resolveUrl, while null yields "" without
        // calling the resolver.
        return null != imgHeader ? UrlResolver.resolveUrl(imgHeader) : "";
    }
}
