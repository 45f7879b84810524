/*
 * Implements the user-center service on BaseNetworkModule: each operation fills a request task and
 * hands it with the caller's callback to executeAsync. When a task finishes, onTaskFinished
 * updates the persisted UserProfile and the app login flag for login, mobile login, password
 * change and logout, then passes the result to the superclass. Callback-based queries for power
 * entries, channels and version history are wrapped in Observables that emit one list and
 * complete, or fail with the server's description. initialize must run first, because it loads the
 * userProfile that login and onTaskFinished use directly.
 */
package com.dallelix.insurance.modules.usercenter.data;

import android.content.Context;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle.ModuleResultCallback;
import com.dallelix.insurance.modules.appmain.jsonbean.VersionHistory;
import com.dallelix.insurance.modules.usercenter.jsonbean.ChannelInfo;
import com.dallelix.insurance.modules.usercenter.jsonbean.PowerEntry;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserAccount;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.modules.usercenter.versionhistory.CaptchaRequest;
import com.dallelix.insurance.modules.usercenter.versionhistory.ChannelListRequest;
import com.dallelix.insurance.modules.usercenter.versionhistory.GetMobileRequest;
import com.dallelix.insurance.modules.usercenter.versionhistory.LogoutRequest;
import com.dallelix.insurance.modules.usercenter.versionhistory.LoginByMobileRequest;
import com.dallelix.insurance.modules.usercenter.versionhistory.LoginRequest;
import com.dallelix.insurance.modules.usercenter.versionhistory.ModifyPwdRequest;
import com.dallelix.insurance.modules.usercenter.versionhistory.PowerRequest;
import com.dallelix.insurance.modules.usercenter.versionhistory.ResetPwdRequest;
import com.dallelix.insurance.modules.usercenter.versionhistory.SendSmsRequest;
import com.dallelix.insurance.modules.usercenter.versionhistory.VersionHistoryRequest;
import com.dallelix.insurance.push.AliyunPushManager;
import com.minofen.appbasemodule.network.RequestResult;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class UserCenterServiceImpl extends BaseNetworkModule implements UserCenterService {

    /**
     * Shared by every method; each change is persisted through save().
     */
    UserProfile userProfile;

    @Override
    public void initialize(Context context, Module module) {
        super.initialize(context, module);
        // Must happen before any login call, since login and onTaskFinished call methods on this
        // profile directly.
        userProfile = UserProfile.get();
    }

    @Override
    public UserProfile getUserProfile() { return userProfile; }

    @Override
    public void login(String userName, String userInitPwd, String authCode, ModuleResultCallback callback) {
        // A missing user name or password returns silently: no request is sent and the callback is
        // never invoked.
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(userInitPwd)) {
            return;
        }

        LoginRequest task = new LoginRequest();
        // The account name is saved before the request goes out, so it stays stored even if login
        // fails; the token is stored only on success in onTaskFinished.
        userProfile.setUserAccount(userName);
        userProfile.save();
        task.loginName = userName;
        task.passWord = userInitPwd;
        task.imgCode = authCode;
        executeAsync(task, callback);
    }

    @Override
    public void loginByMobile(String mobile, String verifyCode, String channel, ModuleResultCallback callback) {
        // Same silent return as login when mobile or verifyCode is empty; channel is passed as
        // given.
        if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(verifyCode)) {
            return;
        }

        LoginByMobileRequest task = new LoginByMobileRequest();
        task.mobile = mobile;
        task.verifyCode = verifyCode;
        task.channel = channel;
        executeAsync(task, callback);
    }

    @Override
    public boolean isLoggedIn() {
        // Logout sets the token to null, which turns this false until the next successful login.
        return userProfile != null && !StringUtils.isEmpty(userProfile.getUserToken());
    }

    @Override
    public void modifyPassword(String oldPwd, String newPwd, String token, boolean loginByMobile, ModuleResultCallback callback) {
        // No input checks here; the values go to the request as given.
        ModifyPwdRequest task = new ModifyPwdRequest();
        task.oldPwd = oldPwd;
        task.newPwd = newPwd;
        task.token = token;
        task.loginByMobile = loginByMobile;
        executeAsync(task, callback);
    }

    @Override
    public void logout(ModuleResultCallback callback) {
        LogoutRequest task = new LogoutRequest();
        executeAsync(task, callback);
    }

    @Override
    public void sendSmsCode(String staffNo, String phoneNo, ModuleResultCallback callback) {
        SendSmsRequest task = new SendSmsRequest();
        task.staffNo = staffNo;
        task.phoneNo = phoneNo;
        executeAsync(task, callback);
    }

    @Override
    public void requestLoginCaptcha(String mobile, ModuleResultCallback callback) {
        CaptchaRequest task = new CaptchaRequest();
        task.phoneNo = mobile;
        executeAsync(task, callback);
    }

    @Override
    public void queryPhoneByJobNumber(String staffNo, ModuleResultCallback callback) {
        GetMobileRequest task = new GetMobileRequest();
        task.staffNo = staffNo;
        executeAsync(task, callback);
    }

    @Override
    public void resetPassword(String staffNo, String phoneNo, String imgCaptcha, String captcha, String passWord, ModuleResultCallback callback) {
        ResetPwdRequest task = new ResetPwdRequest();
        task.staffNo = staffNo;
        task.phoneNo = phoneNo;
        task.captcha = captcha;
        task.passWord = passWord;
        task.imgCaptcha = imgCaptcha;
        executeAsync(task, callback);
    }

    @Override
    public Observable<List<PowerEntry>> getPowerEntries(final String moduleName) {
        // A cached list in HQAppManager skips the network entirely and is emitted at once;
        // moduleName is then ignored.
        if (HQAppManager.getPowerEntryList() != null)
            return Observable.just(HQAppManager.getPowerEntryList());

        // 查询数据
        return Observable.create(new Action1<Emitter<List<PowerEntry>>>() {
            @Override
            public void call(final Emitter<List<PowerEntry>> emitter) {
                queryPowerEntries(moduleName, new ModuleResultCallback() {
                    @Override
                    public void onResult(int statusCode, String desc, Object data, Object requestExtra) {
                        if (statusCode == 0) {
                            emitter.onNext((List<PowerEntry>) data);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(desc));
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Callback form that getPowerEntries wraps; it always hits the network, bypassing the
     * HQAppManager cache.
     */
    public void queryPowerEntries(String moduleName, ModuleResultCallback callback) {
        executeAsync(new PowerRequest(moduleName), callback);
    }

    @Override
    public Observable<List<ChannelInfo>> getChannels(final String policyNo) {
        // Unlike power entries there is no cache, so every subscription sends a new
        // ChannelListRequest; the result follows the same status 0 rule.
        return Observable.create(new Action1<Emitter<List<ChannelInfo>>>() {
            @Override
            public void call(final Emitter<List<ChannelInfo>> emitter) {
                queryChannels(policyNo, new ModuleResultCallback() {
                    @Override
                    public void onResult(int statusCode, String desc, Object data, Object requestExtra) {
                        if (statusCode == 0) {
                            emitter.onNext((List<ChannelInfo>) data);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(desc));
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    public void queryChannels(String policyNo, ModuleResultCallback callback) {
        executeAsync(new ChannelListRequest(policyNo), callback);
    }

    public void fetchVersionHistory(ModuleResultCallback callback) {
        executeAsync(new VersionHistoryRequest(), callback);
    }

    @Override
    public Observable<List<VersionHistory>> getVersionHistory() {
        // Each subscription fetches the history afresh; status 0 emits the list and completes, any
        // other status errors with the server's desc.
        return Observable.create(new Action1<Emitter<List<VersionHistory>>>() {
            @Override
            public void call(final Emitter<List<VersionHistory>> emitter) {
                fetchVersionHistory(new ModuleResultCallback() {
                    @Override
                    public void onResult(int statusCode, String desc, Object data, Object requestExtra) {
                        if (statusCode == 0) {
                            emitter.onNext((List<VersionHistory>) data);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(desc));
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }


    @Override
    public void onTaskFinished(long requestId, HttpRequestTask task, RequestResult rr, ModuleResultCallback callback) {

        ZALog.d("zahttp", "requestID"+task+" callback = "+callback);

        // Dispatches on task type; only status 0 changes stored state, and every task, successful
        // or not, still reaches super.onTaskFinished at the end.
        if (task instanceof LoginRequest) {
            if (rr.getStatusCode() == 0) {
                // On success the data is a UserAccount: the returned account and token replace the
                // stored ones and the stored password is blanked.
                UserAccount account = (UserAccount) rr.getData();
                userProfile.setUserAccount(account.getAccount());
                userProfile.setUserPassword("");
                userProfile.setUserToken(account.getToken());
                userProfile.save();

                HQAppManager.setLoginFlag(true);
            }
        } else if (task instanceof ModifyPwdRequest) {
            if (rr.getStatusCode() == 0) {
                // A successful password change sets firstLogin to true and persists it, leaving
                // the token unchanged.
                userProfile.setFirstLogin(true);
                userProfile.save();
            }
        } else if (task instanceof LogoutRequest) {
            if (rr.getStatusCode() == 0) {
                // Clearing the token makes isLoggedIn false; the password is blanked, the login
                // flag cleared and push unbound, while the account name stays stored.
                userProfile.setUserToken(null);
                userProfile.setUserPassword("");
                userProfile.save();

                HQAppManager.setLoginFlag(false);

                AliyunPushManager.unBind();

            }
        } else if (task instanceof LoginByMobileRequest) {
            if (rr.getStatusCode() == 0) {
                // Mobile login also stores the returned mobile but leaves the stored password
                // untouched.
                UserAccount account = (UserAccount) rr.getData();
                userProfile.setUserAccount(account.getAccount());
                userProfile.setMobile(account.getMobile());
                userProfile.setUserToken(account.getToken());
                userProfile.save();

                HQAppManager.setLoginFlag(true);
            }
        }
        // Called last, so whatever the superclass does with the result happens after the profile
        // and login flag are updated.
        super.onTaskFinished(requestId, task, rr, callback);
    }

}
