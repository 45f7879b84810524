/*
 * Bank card details for the user; getters return "" for a missing account or code.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class BankCardInfo extends DataBaseItem {

    private String bankAccount;
    private String bankCode;
    public String isSetTransPwd;

    public String getBankAccount() {
        return this.bankAccount == null ? "" : this.bankAccount;
    }

    public String getBankCode() {
        return this.bankCode == null ? "" : this.bankCode;
    }

    public boolean getIsSetTransPwd() {
        // Only the exact, case-sensitive string "true" gives true; null, "TRUE" or "1" all give
        // false.
        if (isSetTransPwd == null || !"true".equals(isSetTransPwd)) {
            return false;
        } else {
            return true;
        }
    }

}
