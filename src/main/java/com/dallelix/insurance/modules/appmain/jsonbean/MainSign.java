/*
 * One day in the sign-in list, with null-safe accessors.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

/**
 * 会话数据的签到日期列表数据
 */

public class MainSign extends DataBaseItem {
  public String showDate;
  public String hasSignIn;//是否已经签到

  public String getShowDate(){
    return showDate==null ? "" : showDate;

  }
  public boolean isHasSignIn(){

    // Only the exact lowercase string "true" counts; null or "TRUE" give false.
    return hasSignIn!=null&&hasSignIn.equals("true");
  }
}
