/*
 * Holds app config values: the latest version, its URL and the unread message count.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;
import com.minofen.appbasemodule.utils.NumberParser;

public class AppConfigData extends DataBaseItem {

    private String latestVersion = "";
    private String versionUrl = "";
    private String unreadMsg="";

    public String getLatestversion() {
        return latestVersion;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public int getUnReadMsg(){
        // A null count is replaced by "0" and stored back before NumberParser converts it.
        if(unreadMsg==null){
            unreadMsg = "0";
        }
        return NumberParser.parseInt(unreadMsg);
    }
}
