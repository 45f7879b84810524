/*
 * Total balance together with a list of per-month detail entries; getHqbdetails may return null
 * when no list was set.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class HQBInfo extends DataBaseItem {

      public int totalBalance;
      public List<HqbdetailInfo> hqbdetails;

      public int getTotalBalance() {
            return totalBalance;
      }

      public List<HqbdetailInfo> getHqbdetails() {
            return hqbdetails;
      }
}
