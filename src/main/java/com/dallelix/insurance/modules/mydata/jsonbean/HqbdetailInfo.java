/*
 * One month's transfer summary: in and out totals as whole numbers plus the list of individual
 * records. Absent numbers stay at 0 and yearMonth reads as "", but getRecord can return null.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class HqbdetailInfo extends DataBaseItem {

      public String yearMonth;
      public int turnInTotal;//合计转入
      public int turnOutTotal;//合计转出
      public int isCurrentYear;//是否是当前年份
      // 转出转入详细
      public List<RecordInfo> record;

      public String getYearMonth() {
            return yearMonth == null ? "" : yearMonth;
      }

      public int getTurnInTotal() {
            return turnInTotal;
      }

      public int getTurnOutTotal() {
            return turnOutTotal;
      }

      public int getIsCurrentYear() {
            return isCurrentYear;
      }

      public List<RecordInfo> getRecord() {
            return record;
      }
}
