/*
 * Holds an address as province, city and district values with their descriptions, plus a detail
 * line; each field starts as "" rather than null.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

@SuppressWarnings({"WeakerAccess", "unused"})
public class AreaDTO {
    public String province = "";         //省
    public String provinceDesc = "";     //省描述
    public String city = "";             //市
    public String cityDesc = "";         //市

    public String district = "";         //区
    public String districtDesc = "";     //区
    public String detail = "";           //详细地址
}
