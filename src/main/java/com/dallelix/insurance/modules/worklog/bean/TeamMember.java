/*
 * Describes a team member by code, name and header image path.
 */
package com.dallelix.insurance.modules.worklog.bean;

import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;

public class TeamMember extends DataBaseItem {
    public String agentCode;
    public String agentName;
    public String imgHeader;

    /**
     * Returns null for a null or empty path; otherwise returns the path passed through
     * UrlResolver.
     */
    public String getImageUrl(){
      return imgHeader == null || imgHeader.isEmpty() ? null : UrlResolver.resolveUrl(imgHeader);
    }
}
