/*
 * Wallet totals received as strings and turned into two-decimal BigDecimal values on each getter
 * call. The transaction-password flag is read back as a boolean.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class WalletInfo extends DataBaseItem {

      public String sumAmount;
      public String thisAmount;
      public String lastAomunt;
      public String hqbAmount;
      public String isSetTransPwd;

      public BigDecimal getSumAmount() {

            // A null amount gives 0.00, but new BigDecimal throws NumberFormatException for "" or
            // other non-numeric text.
            BigDecimal amount = sumAmount == null ? new BigDecimal(0) : new BigDecimal(
                    sumAmount);
            // RoundingMode.DOWN truncates toward zero: "12.349" gives 12.34 and "-1.239" gives
            // -1.23.
            return amount.setScale(2, RoundingMode.DOWN);
      }

      public BigDecimal getThisAmount() {

            BigDecimal amount = thisAmount == null ? new BigDecimal(0) : new BigDecimal(
                    thisAmount);
            return amount.setScale(2, RoundingMode.DOWN);
      }

      public BigDecimal getLastAmount() {

            BigDecimal amount = lastAomunt == null ? new BigDecimal(0) : new BigDecimal(
                    lastAomunt);
            return amount.setScale(2, RoundingMode.DOWN);
      }

      public String getHQBAmount() {
            // Defaults to the string "0" rather than "", unlike most String getters in this
            // package.
            return hqbAmount == null ? "0" : hqbAmount;
      }

      public boolean getIsSetTransPwd() {
            // Only the exact string "true" counts as set; null or any other text gives false.
            if (isSetTransPwd == null || !"true".equals(isSetTransPwd)) {
                  return false;
            } else {
                  return true;
            }
      }
}
