/*
 * Holds the signed-in user's account, password, mobile number, token and first-login flag as one
 * object shared across the process. get() loads it lazily from AppDataStore under the class-name
 * key. Setters change only that in-memory instance, so callers must call save() to write changes
 * back to the store.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

import com.dallelix.insurance.appbase.AppDataStore;
import com.dallelix.insurance.modulebase.DataBaseItem;

public class UserProfile extends DataBaseItem {
    private static final String CACHE_KEY = UserProfile.class.getName();
    /**
     * Cached instance returned by every get() call; once it is set, this class never reloads it
     * from the store.
     */
    private static UserProfile profile;
    private String userAccount;
    private String userPassword;
    private String mobile;
    private String userToken;
    private boolean isFirstLogin = false;

    public Boolean getFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(Boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    private UserProfile() {
    }

    /**
     * Tries the cached field, then the stored copy, then a new empty profile, so it never returns
     * null. The cast assumes the store holds a UserProfile under CACHE_KEY. A newly built profile
     * is not saved here.
     */
    public static UserProfile get() {
        if (profile == null) {
            profile = (UserProfile) AppDataStore.instance.getValue("", CACHE_KEY);
        }
        if (profile == null) {
            profile = new UserProfile();
        }

        return profile;
    }

    /**
     * Writes an empty string into the field when it is null, so callers never get null;
     * getUserToken has no such guard.
     */
    public String getUserAccount() {
        if (userAccount == null) {
            userAccount = "";
        }
        return userAccount;
    }

    public String getUserPassword() {
        if (userPassword == null) {
            userPassword = "";
        }
        return userPassword;
    }


    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * Unlike getUserAccount, this leaves a null field unchanged and only returns an empty string
     * in its place.
     */
    public String getMobile() {
        return this.mobile == null ? "" : this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Stores this same object under CACHE_KEY, replacing whatever copy was stored before.
     */
    public void save() {
        AppDataStore.instance.putValue("", CACHE_KEY, this);
    }
}
