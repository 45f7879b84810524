/*
 * Holds the signed-in user's profile and keeps one copy of it in AppDataStore under CACHE_KEY,
 * with an empty first argument. get() reads that copy back, save() writes the current instance,
 * and clean() writes null so the next get() builds a fresh empty profile. Most String getters turn
 * a missing value into "" so callers can show them without null checks. The two image-address
 * getters instead pass the raw value through UrlResolver.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import android.graphics.Bitmap;

import com.dallelix.insurance.appbase.AppDataStore;
import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;

public class AccountInfo extends DataBaseItem {

    /**
     * Fully qualified class name used as the store key; get(), save() and clean() must all use
     * this same key and the same empty first argument to reach one entry.
     */
    private static final String CACHE_KEY = "com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo";
    private String staffNo;
    private String imgHeader;
    private String userName;
    private String sex;
    private String nameCard;
    private String email;
    private String honor;
    private String companyName;
    private String companyAddress;
    private String jobLevel;
    private String mobile;
    private String quafNo;
    private String right;
    /**
     * Held only as a Bitmap object; getImg returns null until setImg has been called.
     */
    private Bitmap img;

    /**
     * Overwritten on every get() call with whatever the store returns, so it only mirrors the last
     * lookup.
     */
    private static AccountInfo accountInfo;

    /**
     * Returns a new empty AccountInfo when the store holds nothing, for example after clean();
     * that instance is not stored until save() is called on it.
     */
    public static AccountInfo get() {
        accountInfo = (AccountInfo) AppDataStore.instance.getValue("", CACHE_KEY);
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        return accountInfo;
    }

    //头像地址
    public String getImgHeader() {
        // The stored value goes to resolveUrl as it is, without the null-to-empty step the other
        // getters use.
        return UrlResolver.resolveUrl(imgHeader);
    }

    public void setImgHeader(String imgHeader) {
        this.imgHeader = imgHeader == null ? "" : imgHeader;
    }

    //用户名称
    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName == null ? "" : userName;
    }

    //性别
    public String getSex() {
        // Reads "M" or the Chinese male text as male; any other non-null value reads as female.
        if (sex == null) {
            return "";
        } else if (sex.equals("M") || sex.equals("男")) {
            return "男";
        } else {
            return "女";
        }
    }

    public void setSex(String sex) {
        // Only "M" and "F" change the field; null and any other code leave the previous value in
        // place.
        if (sex == null) {

        } else if (sex.equals("M")) {
            this.sex = "男";
        } else if (sex.equals("F")) {
            this.sex = "女";
        }
    }

    //名片地址
    public String getNameCard() {
        return UrlResolver.resolveUrl(nameCard);
    }

    public void setNameCard(String nameCard) {
        this.nameCard = nameCard == null ? "" : nameCard;
    }

    //用户邮箱
    public String getEmail() {
        return this.email == null ? "" : this.email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    //用户荣誉
    public String getHonor() {
        return (this.honor == null ? "" : this.honor);
    }

    public void setHonor(String honor) {
        this.honor = honor == null ? "" : honor;
    }

    //公司名称
    public String getCompanyName() {
        return companyName == null ? "" : companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName == null ? "" : companyName;
    }

    //公司地址
    public String getCompanyAddress() {
        return this.companyAddress == null ? "" : this.companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress == null ? "" : companyAddress;
    }

    //职衔
    public void setJobLevel(String jobLevel) {
        this.jobLevel = jobLevel == null ? "" : jobLevel;
    }

    public String getJobLevel() {
        return this.jobLevel == null ? "" : this.jobLevel;
    }

    //电话
    public String getMobile() {
        return this.mobile == null ? "" : this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile == null ? "" : mobile;
    }

    //资格编号
    public String getQuafNo() {
        // No setter exists here for this field or for right, so their values come from outside
        // these methods.
        return this.quafNo == null ? "" : this.quafNo;
    }

    public String getStaffNo() {
        return this.staffNo == null ? "" : this.staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo == null ? "" : staffNo;
    }

    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }

    public String getRight() {
        return this.right == null ? "" : this.right;
    }

    public void save() {
        AppDataStore.instance.putValue("", CACHE_KEY, this);
    }

    /**
     * Stores nothing under the key, so get() gives a new empty account until the next save().
     */
    public static void clean() {
        AppDataStore.instance.putValue("", CACHE_KEY, null);
    }

}
