/*
 * Holds the same address fields as AreaDTO, each initialised to "", but extends DataBaseItem;
 * CustomerInfo.getAddr creates an empty instance of it when addr is null.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AreaInfo extends DataBaseItem {
    public String province = "";         //省
    public String provinceDesc = "";     //省描述
    public String city = "";             //市
    public String cityDesc = "";         //市
    public String district = "";         //区
    public String districtDesc = "";     //区
    public String detail = "";           //详细地址
}
