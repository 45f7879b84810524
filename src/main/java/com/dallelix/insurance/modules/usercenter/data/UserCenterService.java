/*
 * Contract for account operations. Session state and the profile are read synchronously; login,
 * logout, password, SMS and captcha calls report through a ModuleResultCallback; power entries,
 * channels and version history are returned as RxJava Observables that each deliver one list.
 */
package com.dallelix.insurance.modules.usercenter.data;

import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.appmain.jsonbean.VersionHistory;
import com.dallelix.insurance.modules.usercenter.jsonbean.ChannelInfo;
import com.dallelix.insurance.modules.usercenter.jsonbean.PowerEntry;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;

import java.util.List;

import rx.Observable;

public interface UserCenterService {

    /**
     * In the implementation, logged in means a profile with a non-empty stored token.
     */
    boolean isLoggedIn();

    UserProfile getUserProfile();

    /**
     * The implementation sends nothing, and never calls back, when userName or userInitPwd is
     * empty.
     */
    void login(String userName, String userInitPwd, String authCode, ModuleResultCallback callback);

    void loginByMobile(String mobile, String verifyCode, String channel, ModuleResultCallback callback);

    void modifyPassword(String oldPwd, String newPwd, String token, boolean loginByMobile, ModuleResultCallback callback);

    void logout(ModuleResultCallback callback);

    void sendSmsCode(String staffNo, String phoneNo, ModuleResultCallback callback);

    void requestLoginCaptcha(String mobile, ModuleResultCallback callback);

    void queryPhoneByJobNumber(String staffNo, ModuleResultCallback callback);

    void resetPassword(String staffNo, String phoneNo, String imgCaptcha, String captcha, String passWord, ModuleResultCallback callback);

    Observable<List<PowerEntry>> getPowerEntries(String powerCode);

    Observable<List<ChannelInfo>> getChannels(String token);

    Observable<List<VersionHistory>> getVersionHistory();

}
