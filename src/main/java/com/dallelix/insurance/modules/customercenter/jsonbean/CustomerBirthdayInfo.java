/*
 * Bean for one row of the birthday list. It has getters only, so its fields can be set only from
 * inside the class or by reflection, such as JSON parsing.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

/**
 * One row of /customer/customerBirthdayList: a customer whose birthday is near, with the days left
 * until it ("0" means today).
 */
public class CustomerBirthdayInfo extends DataBaseItem {
    private String customerId;
    private String name;
    private String status;
    /**
     * Age is text like the other fields and must be parsed before any arithmetic.
     */
    private String age;
    private String genderCode;
    private String mobile;
    private String birthdayStr;
    /**
     * Text such as "0" for today; parse it to an int before comparing days.
     */
    private String leftDays;

    public String getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getAge() {
        return age;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBirthdayStr() {
        return birthdayStr;
    }

    public String getLeftDays() {
        return leftDays;
    }
}
