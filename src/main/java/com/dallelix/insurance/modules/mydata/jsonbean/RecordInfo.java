/*
 * One transfer record: its type text, a whole-number amount and a time as a long; only remark gets
 * a null-to-"" default, while the numbers default to 0.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class RecordInfo extends DataBaseItem {

      public String remark;//收支类型
      public int amount;//金额
      public long optsDateTime;//时间

      public int getAmount() {
            return amount;
      }

      public String getRemark() {
            return remark == null ? "" : remark;
      }

      public long getOptsDateTime() {
            return optsDateTime;
      }
}
