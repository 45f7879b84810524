/*
 * Data layer for the folder module: records ad shares over the network and supplies account info,
 * offering both as RxJava Observables. The callback form of recordAdShare builds a share request
 * and runs it asynchronously; the Observable form wraps that call, emitting true and then
 * completing on error code 0, or failing with the message otherwise. getAccountInfo returns the
 * stored account when its mobile, staff number and user name are all non-empty; otherwise it
 * queries the mydata data control, saves the result and emits it. initialize must run before any
 * fetch, since it sets up the account data control.
 */
package com.dallelix.insurance.modules.folder.data;

import android.content.Context;
import android.text.TextUtils;

import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modules.folder.share.AdShareRecordRequest;
import com.dallelix.insurance.modules.mydata.datacontrol.MyDataControl;
import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class FolderDataControl extends BaseNetworkModule implements FolderService {

    private MyDataControl accountDataControl;

    @Override
    public void initialize(Context context, Module module) {
        super.initialize(context, module);

        // The cast assumes the data control registered under "mydata" is a MyDataControl.
        accountDataControl = (MyDataControl) HQAppManager.getModuleDataControl("mydata");
    }

    public void recordAdShare(String staffNo, String shareType, String subType, String adId, ModuleLifecycle.ModuleResultCallback callback) {
        AdShareRecordRequest request = new AdShareRecordRequest();
        request.shareType = shareType;
        request.subType = subType;
        request.adId = adId;
        request.staffNo = staffNo;

        // The outcome reaches the caller only through the callback.
        executeAsync(request, callback);
    }

    @Override
    public Observable<Boolean> recordAdShare(final String staffNo, final String shareType, final String subType, final String adId) {
        // Because the work sits inside create, the request is sent only on subscription, once for
        // each subscriber.
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                recordAdShare(staffNo, shareType, subType, adId, new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int errCode, String msg, Object result, Object extraData) {
                        if (errCode == 0) {
                            emitter.onNext(true);
                            emitter.onCompleted();
                        }
                        else {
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
    public Observable<AccountInfo> getAccountInfo() {
        AccountInfo info = AccountInfo.get();
        // Any one empty field triggers a network query; only when all three are present is the
        // network skipped.
        if (TextUtils.isEmpty(info.getMobile())
            || TextUtils.isEmpty(info.getStaffNo())
            || TextUtils.isEmpty(info.getUserName())) {
            return fetchAccountInfo();
        }
        else {
            return Observable.just(info);
        }
    }

    /**
     * Asks the account data control for the account and turns its callback into a single emission
     * followed by completion, or an error carrying the message.
     */
    private Observable<AccountInfo> fetchAccountInfo() {
        return Observable.create(new Action1<Emitter<AccountInfo>>() {
            @Override
            public void call(final Emitter<AccountInfo> requestEmitter) {
                accountDataControl.queryAccountInfo(new ModuleLifecycle.ModuleResultCallback() {
                    @Override
                    public void onResult(int errCode, String msg, Object result, Object extraData) {
                        if (errCode == 0) {
                            AccountInfo info = (AccountInfo) result;
                            // A successful response with a null result is still emitted, just not
                            // saved.
                            if (info != null) {
                                info.save();
                            }
                            requestEmitter.onNext(info);
                            requestEmitter.onCompleted();
                        } else {
                            requestEmitter.onError(new Exception(msg));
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

}
