/*
 * Carries name and mobile values plus an originFlag that is "1" on every new instance unless a
 * caller overwrites it.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ActiveGuestListRequestBean extends DataBaseItem {
    public String name;
    public String mobile;
    public String originFlag = "1"; // 客户来源，传值为1
}
