/*
 * Holds agentId plus customer fields and a birthdayBegin and birthdayEnd pair as public Strings,
 * each null until a caller sets it.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CustomerQuery extends DataBaseItem {
    public String agentId;
    public String name;
    public String mobile;
    public String certNo;
    public String certType;
    public String email;
    public String genderCode;
    public String birthdayBegin;
    public String birthdayEnd;
    public String customerSource;
}
