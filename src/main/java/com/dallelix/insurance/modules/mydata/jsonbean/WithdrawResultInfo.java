/*
 * Outcome of a submitted withdrawal: amount, fee, bank, account and the operation and arrival
 * times, all kept as strings. Each getter returns "" for a missing value, and the times are shown
 * as received and never parsed here.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class WithdrawResultInfo extends DataBaseItem {
      private String amount;// 提现金额
      private String fee;// 提现手续费
      private String bankCode;// 提现银行
      private String bankAccount;// 提现帐户
      private String operationsTime;// 提现时间
      private String arriveTime;// 到账时间

      public String getAmount() {
            return amount == null ? "" : amount;
      }

      public String getFee() {
            return fee == null ? "" : fee;
      }

      public String getBankCode() {
            return bankCode == null ? "" : bankCode;
      }

      public String getBankAccount() {
            return bankAccount == null ? "" : bankAccount;
      }

      public String getOperationsTime() {
            return operationsTime == null ? "" : operationsTime;
      }

      public String getArriveTime() {
            return arriveTime == null ? "" : arriveTime;
      }

}
