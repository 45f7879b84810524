/*
 * Holds one customer's full record as public fields, and Gson maps the openId key onto
 * wechatOpenId. Most String getters replace a null field with a default, "" or "A" for pinyin, and
 * store that default back, so after the first call the field itself is no longer null. getAddr
 * does the same with a fresh AreaInfo. getSortKey derives an uppercase first letter of pinyin, or
 * "#". The numeric, list and a few String getters return the field unchanged, so their results can
 * still be null.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;
import com.minofen.appbasemodule.utils.NumberParser;
import com.minofen.appbasemodule.utils.StringUtils;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CustomerInfo extends DataBaseItem {
    public String id;              //客户id
    public String name;            //姓名
    public String headerImg;       //头像
    public String pinyin;          //姓名拼音，方便查询
    public long birthday;              //生日
    public String genderCode;      //性别代码
    public String certType;        //证件类型代码
    public String certNo;          //证件号码
    public long certValidity;      //证件生效期
    public String citizenship;     //国籍代码
    public AreaInfo addr;            //地址
    public String zipcode;         //邮政编码
    public String mobile;          //移动电话
    public String telphone;        //固定电话
    public String businessPhone;   //工作电话
    public String email;           //电子邮件
    public String companyName;     //公司名称
    public String occupation;      //职业代码
    public String salary;          //年收入
    public String marrige;         //婚姻状况代码
    public String degree;          //学历代码
    public String customerSource;  //客户来源
    public List<String> housingSituation;//购房情况代码
    public List<String> vehicle;   //汽车代码
    public List<String> hobbies;   //兴趣爱好代码
    public int status;

    public String isDeleted;       //客户删除标记
    public String creator;         //创建者
    public String gmtCreated;      //创建时间
    public String gmtModifed;      //修改时间
    public String modifier;        //修改人
    public String remark;          //备注
    public boolean isRealName;     // 是否微信实名认证
    public boolean isWechatRegistered;
    public String frontImgUrl; // 身份证正面
    public String backImgUrl;// 身份证反面
    // Gson reads and writes this field under the JSON key "openId" instead of its Java name.
    @SerializedName("openId")
    public String wechatOpenId;// 微信openId
    public String wechatNo;
    public String wechatName;

    public static int NEW_CUSTOMER = 0;
    public static int OLD_CUSOTMER = 1;
    public static int TO_COVER_THE_CUSTOMER = 2; // 代投保

    public String getId() {
        if (id == null) {
            id = "";
        }
        return id;
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    // Returns "" rather than null for a missing image, unlike the getters in ActiveDetail and
    // ActiveGuestInfo. A present value is expanded with UrlResolver.resolveUrl.
    public String getHeaderImg() {
        return TextUtils.isEmpty(headerImg) ? "" : UrlResolver.resolveUrl(headerImg);
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    // Defaults to "A", the same value getSortKey stores for an empty pinyin, so both methods agree
    // on "A" when pinyin is missing.
    public String getPinyin() {
        if (pinyin == null) {
            pinyin = "A";
        }
        return pinyin;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public String getCertType() {
        if (certType == null) {
            certType = "";
        }
        return certType;
    }

    // Stores "" for a null certNo, but returns an upper-cased copy without writing it back, so the
    // field keeps its original case; for example, "ab12x" returns "AB12X" while certNo stays
    // "ab12x".
    public String getCertNo() {
        if (certNo == null) {
            certNo = "";
        }
        return certNo.toUpperCase();
    }

    public long getCertValidity() {
        return certValidity;
    }

    public String getCitizenship() {
        if (citizenship == null) {
            citizenship = "";
        }
        return citizenship;
    }

    // Creates and stores an empty AreaInfo when addr is null, so repeated calls return the same
    // object and edits made through it persist in this record.
    public AreaInfo getAddr() {
        if (addr == null) {
            addr = new AreaInfo();
        }
        return addr;
    }

    public String getZipcode() {
        if (zipcode == null) {
            zipcode = "";
        }
        return zipcode;
    }

    public String getMobile() {
        if (mobile == null) {
            mobile = "";
        }
        return mobile;
    }

    public String getTelphone() {
        if (telphone == null) {
            telphone = "";
        }
        return telphone;
    }

    public String getBusinessPhone() {
        if (businessPhone == null) {
            businessPhone = "";
        }
        return businessPhone;
    }

    public String getEmail() {
        if (email == null) {
            email = "";
        }
        return email;
    }

    public String getCompanyName() {
        if (companyName == null) {
            companyName = "";
        }
        return companyName;
    }

    public String getOccupation() {
        if (occupation == null) {
            occupation = "";
        }
        return occupation;
    }

    // Unlike most String getters here, it returns salary as it is, so the result can be null.
    public String getSalary() {
        return salary;
    }

    public String getMarrige() {
        if (marrige == null) {
            marrige = "";
        }
        return marrige;
    }

    public String getDegree() {
        if (degree == null) {
            degree = "";
        }
        return degree;
    }

    public String getCustomerSource() {
        if (customerSource == null) {
            customerSource = "";
        }
        return customerSource;
    }

    // This getter and the vehicle and hobbies getters return the stored list itself, which is null
    // when never set; changes to the returned list change this record.
    public List<String> getHousingSituation() {
        return housingSituation;
    }

    public List<String> getVehicle() {
        return vehicle;
    }

    public List<String> getHobbies() {
        return hobbies;
    }

    public int getStatus() {
        return status;
    }

    public String getCreator() {
        if (creator == null) {
            creator = "";
        }
        return creator;
    }

    // gmtCreated is held as a String and parsed by NumberParser.parseLong on every call, and the
    // result is not cached.
    public long getGmtCreated() {
        return NumberParser.parseLong(gmtCreated);
    }

    // Requires a non-empty pinyin, because substring(0, 1) throws on an empty string. It
    // upper-cases the first character and keeps it only when it is a letter A to Z; for example,
    // "zhang" gives "Z", while "1abc" or "_x" gives "#".
    private String getSortKey(String pinyin) {
        final String key = pinyin.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]")) {
            return key;
        } else {
            return "#";
        }
    }

    // Guards the private overload: when StringUtils.isEmpty reports pinyin empty, it stores "A" in
    // pinyin and returns it; otherwise the first-letter rule applies. Because of that store, a
    // later getPinyin also returns "A".
    public String getSortKey() {
        if (StringUtils.isEmpty(pinyin)) {
            pinyin = "A";
            return pinyin;
        } else {
            return getSortKey(pinyin);
        }
    }
}
