package com.dallelix.insurance.modules.customercenter.jsonbean;

import java.util.Date;

/**
 * Most string fields default to "". custId, applyId, isDeleted, modifier, addr, the image URLs and
 * salary stay null when unset.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class CustomerDTO {
    public String custId;           //客户ID
    public String applyId;          //投保requestId
    public String custType = "";
    public String name = "";        //客户姓名
    public String pinyin = "";      //姓名拼音，方便查询
    public String genderCode = "";  //性别代码
    public String certType = "";    //证件类型
    public String certValidity = "";//证件生效期
    public String birthday = "";    //生日
    public String certNo = "";      //证件号码

    public String isDeleted;         //客户删除标记
    // Dates here are java.util.Date, while CustomerInfo keeps gmtCreated as a String.
    public Date gmtCreated;        //创建时间
    public Date gmtModified;       //修改时间
    public String creator = "";           //操作人工号
    public String modifier;          //修改人工号

    public String citizenship = ""; //国籍
    public AreaDTO addr;                //地址
    public String zipcode = "";     //邮政编码
    public String relation = "";    //与保险人关系代码
    public String socialInsurance = ""; //是否有其他社保
    public String marrige = ""; //婚姻状况
    public String degree = "";  //学历
    public String companyName = "";//公司名称
    public String companZipCode = "";//公司邮编
    public String faimlyZipCode = "";//家庭邮编

    public String email = "";       //电子邮件
    public String telphone = "";    //固定电话
    public String mobile = "";      //移动电话
    public String businessPhone = "";//工作电话

    public String occupation = "";  //职业代码
    public String occupationDesc = "";//职业描述


    public String housingSituation = "";//购房情况
    public String vehicle = ""; //汽车
    public String hobbies = ""; // 兴趣爱好
    public String backImgUrl; // 身份证反面
    public String frontImgUrl;// 身份证正面
    public String salary; // 年收入

    // These codes are Strings, so compare them with equals rather than ==.
    public static final String CUSTOMER_TYPE_UNPOLICY_HOLDER = "0"; // 未投保客户
    public static final String CUSTOMER_TYPE_POLICY_HOLDER = "1"; // 投保人
    public static final String CUSTOMER_TYPE_INSURED = "2"; // 被保人
    public static final String CUSTOMER_TYPE_BENEFICIARY = "3"; // 受益人

}
