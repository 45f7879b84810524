/*
 * Sign-in summary for the home page: the need-to-sign flag, monthly vitality, the count of signed
 * days and the per-day MainSign list.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

/**
 * 会话首页数据
 */

public class MainSignInfo extends DataBaseItem {
  public String hasNeedSign;//是否需要签到
  public String signVitalityNum;//本月已签到活力值
  public String signDays;//已签到天数
  public List<MainSign> signList ;

  /**
   * Returns the raw string, not a boolean, with null mapped to "".
   */
  public String isHasNeedSign(){
    return hasNeedSign==null ? "" : hasNeedSign;

  }
  public String getSignVitalityNum(){
    return signVitalityNum==null ? "" : signVitalityNum;

  }
  public String getSignDays(){
    return signDays==null ? "" : signDays;

  }
  public List<MainSign> getList(){

    // Unlike the other getters, this one can return null.
    return signList;
  }
  public void setList(List<MainSign> list){

    this.signList = list;
  }

}
