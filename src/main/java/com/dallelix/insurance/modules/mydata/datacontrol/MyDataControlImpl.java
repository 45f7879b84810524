/*
 * Implements the module's data interface on top of BaseNetworkModule: arguments are copied into
 * request objects, and results come back through the caller's ModuleResultCallback with a result
 * code that callers shown here treat as success when 0. Two methods instead return RxJava 1
 * Observables that wrap a callback-based query with Observable.create and an Emitter, turning code
 * 0 into one value followed by completion and any other code into an error carrying the server
 * message. observeAccountInfo also consults the stored AccountInfo first and saves a fresh copy
 * after a successful query, so later calls can skip the network.
 */
package com.dallelix.insurance.modules.mydata.datacontrol;

import android.content.Context;
import android.text.TextUtils;

import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.appmain.jsonbean.MainSignInfo;
import com.dallelix.insurance.modules.appmain.requestitem.IndexSignRequest;
import com.dallelix.insurance.modules.appmain.requestitem.SignInfoRequest;
import com.dallelix.insurance.modules.mydata.api.AccountInfoRequest;
import com.dallelix.insurance.modules.mydata.api.BalanceDetailRequest;
import com.dallelix.insurance.modules.mydata.api.BankCardRequest;
import com.dallelix.insurance.modules.mydata.api.ClassifyRequest;
import com.dallelix.insurance.modules.mydata.api.EarningsRequest;
import com.dallelix.insurance.modules.mydata.api.InitWalletRequest;
import com.dallelix.insurance.modules.mydata.api.InitWithdrawRequest;
import com.dallelix.insurance.modules.mydata.api.OccupationListRequest;
import com.dallelix.insurance.modules.mydata.api.PolicyCommissionDetailRequest;
import com.dallelix.insurance.modules.mydata.api.PreWithdrawRequest;
import com.dallelix.insurance.modules.mydata.api.RankingRequest;
import com.dallelix.insurance.modules.mydata.api.SetTransPwdRequest;
import com.dallelix.insurance.modules.mydata.api.SmsSendRequest;
import com.dallelix.insurance.modules.mydata.api.UploadHeadRequest;
import com.dallelix.insurance.modules.mydata.api.ValidTransPwdRequest;
import com.dallelix.insurance.modules.mydata.api.VerifyCodeRequest;
import com.dallelix.insurance.modules.mydata.api.WalletBalanceRequest;
import com.dallelix.insurance.modules.mydata.api.WithdrawRequest;
import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.BankCardInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.HQBInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.MyEarnings;
import com.dallelix.insurance.modules.mydata.jsonbean.PreWithdrawInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.RankingInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.WalletInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.WithdrawInfo;
import com.dallelix.insurance.modules.mydata.jsonbean.WithdrawResultInfo;

import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * Each method builds one request and passes it to executeAsync. Where setResponseClass is called,
 * callers cast the callback's data to that class, as observeAccountInfo does with AccountInfo.
 */
public class MyDataControlImpl extends BaseNetworkModule implements MyDataControl {
    @Override
    public void initialize(Context context, Module module) {
        // Only forwards to the base initialization.
        super.initialize(context, module);
    }

    @Override
    public void queryAccountInfo(ModuleLifecycle.ModuleResultCallback callback) {
        AccountInfoRequest request = new AccountInfoRequest();
        request.setResponseClass(AccountInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public Observable<AccountInfo> observeAccountInfo() {
        // Stored copy; a non-empty staff number is taken as enough to return it. TextUtils.isEmpty
        // treats null and "" alike, so either case goes to the server.
        AccountInfo info = AccountInfo.get();
        if (!TextUtils.isEmpty(info.getStaffNo())) {
            // Emits the stored copy and completes at once, without a request.
            return Observable.just(info);
        }
        // The query runs when a subscriber subscribes, not when this method is called, and again
        // for each new subscriber; LATEST backpressure keeps only the newest value, and at most
        // one value is emitted per subscription.
        return Observable.create(new Action1<Emitter<AccountInfo>>() {
            @Override
            public void call(Emitter<AccountInfo> emitter) {
                queryAccountInfo(new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int resultCode, String msg, Object data, Object extra) {
                        if (resultCode == 0) {
                            AccountInfo info = (AccountInfo) data;
                            // Saved before emitting, so when the server returned a staff number
                            // the next call to this method takes the stored path above.
                            info.save();
                            emitter.onNext(info);
                            emitter.onCompleted();
                        } else {
                            // Non-zero codes become an error whose message is the server text,
                            // which may be null.
                            emitter.onError(new Exception(msg));
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        // Always answers false, so this callback never asks for the request to be
                        // treated as cancelled, even after unsubscription.
                        return false;
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    @Override
    public void queryCommonOccupations(ModuleLifecycle.ModuleResultCallback callback) {
        // Unlike queryAccountInfo, no response class is set for this request.
        OccupationListRequest request = new OccupationListRequest();
        executeAsync(request, callback);
    }

    @Override
    public void submitForm(Map<String, String> datas, ModuleLifecycle.ModuleResultCallback callback) {
        ClassifyRequest request = new ClassifyRequest();
        // The request holds the caller's map object itself, not a copy.
        request.params = datas;
        executeAsync(request, callback);
    }

    @Override
    public void queryMyEarnings(String yearMonth, ModuleLifecycle.ModuleResultCallback callback) {
        EarningsRequest request = new EarningsRequest();
        // The interface names this parameter month; the value is passed on unchanged as the
        // request month.
        request.setMonth(yearMonth);
        request.setResponseClass(MyEarnings.class);
        executeAsync(request, callback);
    }

    @Override
    public void uploadUserHead(String headUrl, ModuleLifecycle.ModuleResultCallback callback) {
        UploadHeadRequest request = new UploadHeadRequest();
        request.setHeadUrl(headUrl);
        executeAsync(request, callback);
    }

    @Override
    public void queryRanking(String range, String rankingType, ModuleLifecycle.ModuleResultCallback callback) {
        RankingRequest request = new RankingRequest();
        // Both ranking arguments go to the request as given; the interface order is range first,
        // rankingType second.
        request.setRankingType(rankingType);
        request.setRange(range);
        request.setResponseClass(RankingInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public void querySignInfo(ModuleLifecycle.ModuleResultCallback callback) {
        SignInfoRequest request = new SignInfoRequest();
        request.setResponseClass(MainSignInfo.class);
        executeAsync(request, callback);
    }

    /**
     * Unlike observeAccountInfo there is no stored copy, so every subscription queries the server
     * again.
     */
    @Override
    public Observable<MainSignInfo> observeSignInfo() {
        return Observable.create(new Action1<Emitter<MainSignInfo>>() {
            @Override
            public void call(Emitter<MainSignInfo> emitter) {
                querySignInfo(new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int resultCode, String msg, Object data, Object extra) {
                        if (resultCode == 0) {
                            // Unlike observeAccountInfo, the result is emitted without being
                            // saved.
                            emitter.onNext((MainSignInfo) data);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(msg));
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
    public void signIn(ModuleLifecycle.ModuleResultCallback callback) {
        // Performs the sign-in itself, while querySignInfo and observeSignInfo only read the
        // sign-in state through a different request.
        IndexSignRequest request = new IndexSignRequest();
        executeAsync(request, callback);
    }

    @Override
    public void queryHqbInfo(ModuleLifecycle.ModuleResultCallback callback) {
        WalletBalanceRequest request = new WalletBalanceRequest();
        // The balance here is typed as HQBInfo, separate from the WalletInfo returned by
        // queryWallet.
        request.setResponseClass(HQBInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public void queryWallet(ModuleLifecycle.ModuleResultCallback callback) {
        InitWalletRequest request = new InitWalletRequest();
        request.setResponseClass(WalletInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public void queryWithdraw(ModuleLifecycle.ModuleResultCallback callback) {
        InitWithdrawRequest request = new InitWithdrawRequest();
        // Typed as WithdrawInfo; preWithdraw submits a withdrawal and queryWithdrawResult looks
        // one up by application id.
        request.setResponseClass(WithdrawInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public void queryBankCard(ModuleLifecycle.ModuleResultCallback callback) {
        BankCardRequest request = new BankCardRequest();
        request.setResponseClass(BankCardInfo.class);
        executeAsync(request, callback);
    }

    @Override
    public void preWithdraw(PreWithdrawInfo withdrawInfo, ModuleLifecycle.ModuleResultCallback callback) {
        PreWithdrawRequest request = new PreWithdrawRequest();
        // The whole PreWithdrawInfo object is attached to the request.
        request.setWithdrawInfo(withdrawInfo);
        executeAsync(request, callback);
    }


    @Override
    public void sendSmsCode(String phoneNo, ModuleLifecycle.ModuleResultCallback callback) {
        SmsSendRequest request = new SmsSendRequest();
        request.setPhoneNo(phoneNo);
        executeAsync(request, callback);
    }

    @Override
    public void verifySmsCode(String phone, String code, ModuleLifecycle.ModuleResultCallback callback) {
        VerifyCodeRequest request = new VerifyCodeRequest();
        request.setPhone(phone);
        // The code is stored as the request content, alongside the phone number.
        request.setContent(code);
        executeAsync(request, callback);
    }

    @Override
    public void setTransPwd(String phone, String transPwd, ModuleLifecycle.ModuleResultCallback callback) {
        SetTransPwdRequest request = new SetTransPwdRequest();
        // AffirmPasswordActivity calls this with the stored profile mobile and the confirmed
        // password, and treats result code 0 as success.
        request.setPhoneNo(phone);
        request.setTransPwd(transPwd);
        executeAsync(request, callback);
    }

    @Override
    public void queryBalanceDetail(String detailType, String detailMonth, ModuleLifecycle.ModuleResultCallback callback) {
        BalanceDetailRequest request = new BalanceDetailRequest();
        request.setDetailType(detailType);
        request.setDetailMonth(detailMonth);
        executeAsync(request, callback);
    }

    @Override
    public void queryCommissionDetail(String state, String queryDate, ModuleLifecycle.ModuleResultCallback callback) {
        PolicyCommissionDetailRequest request = new PolicyCommissionDetailRequest();
        // ComissionDetailActivity passes CommiDetailForPolicyInfo.STATE_NO and an empty queryDate,
        // then casts the result data to a list of CommiDetailForPolicyInfo.
        request.setState(state);
        request.setQueryDate(queryDate);
        executeAsync(request, callback);
    }

    @Override
    public void validTransPwd(String transPwd, ModuleLifecycle.ModuleResultCallback callback) {
        ValidTransPwdRequest request = new ValidTransPwdRequest();
        // Only the password is sent; unlike setTransPwd, no phone number is attached.
        request.setTransPwd(transPwd);
        executeAsync(request, callback);
    }

    @Override
    public void queryWithdrawResult(String applicationId, ModuleLifecycle.ModuleResultCallback callback) {
        WithdrawRequest request = new WithdrawRequest();
        // The application id is the only request parameter; the result is typed as
        // WithdrawResultInfo.
        request.setApplicationId(applicationId);
        request.setResponseClass(WithdrawResultInfo.class);
        executeAsync(request, callback);
    }
}
