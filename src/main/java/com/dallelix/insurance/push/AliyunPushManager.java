/*
 * Registers this device with the cloud push service and binds an account name to it for targeted
 * messages. init must succeed before binding: a bind called earlier only stores the name, and
 * init's success callback binds it then. Both init and bind retry themselves on failure and share
 * one failure counter, which any success resets. unBind drops the current binding and clears the
 * held callback, which the bind success path checks before notifying the listener.
 */
package com.dallelix.insurance.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class AliyunPushManager {
    private static final String TAG = "AliyunPushManager";

    /**
     * Callbacks to the app; onBindSuccess receives the same account name that was passed to bind.
     */
    public interface MessageReceiverListener {
        void onNotificationOpened(Context context, String title, String summary, String extraMap);
        void onBindSuccess(String account);
    }

    /**
     * 设置消息接受监听器
     */
    protected static MessageReceiverListener messageReceiverListener;

    /**
     * True only after a registration succeeds, and set back to false when one fails, so bind then
     * stores the name instead of calling the service.
     */
    private static boolean isInit;
    /**
     * Account waiting for registration to finish; each bind made before then replaces it, so only
     * the last name is bound.
     */
    private static String account;

    private static final int MAX_COUNT = 5;
    /**
     * Counts failures of init and bind together. With MAX_COUNT at 5, failures one to five each
     * trigger a retry and the sixth stops, so there are six attempts at most when no success
     * resets it.
     */
    private static int failureCount;

    /**
     * 初始化推送服务
     */
    public static void init(final Context context, MessageReceiverListener listener) {
        Log.i(TAG, "start initCloudChannel");
        messageReceiverListener = listener;
        PushServiceFactory.init(context);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "init cloudchannel success" + "\tresponse:" + response);
                isInit = true;
                failureCount = 0;
                if (!TextUtils.isEmpty(account)) {
                    bind(account);
                    // bind has already sent this name, since isInit is true here, so the pending
                    // name is dropped.
                    account = null;
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                isInit = false;
                ++failureCount;
                if (failureCount <= MAX_COUNT) {
                    init(context, listener);
                }
            }
        });
    }

    /**
     * Set for the bind in progress and null once unBind has run, so a bind success that arrives
     * after unBind, with no new bind since, does not notify the listener.
     */
    private static CommonCallback bindAccountCallback;

    public static void bind(final String accountName) {
        Log.i(TAG, "bind:" + accountName);
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        if (!isInit) {
            account = accountName;
            return;
        }
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Drops any earlier binding first so the device carries only the new account.
        unBind();
        bindAccountCallback = new CommonCallback() {

            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "bindAccount onSuccess" + "\t" + response);

                failureCount = 0;

                if (messageReceiverListener != null && bindAccountCallback != null) {
                    messageReceiverListener.onBindSuccess(accountName);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i(TAG, "bindAccount onFailed" + "\t" + "code:" + errorCode + "\t" + "message:" + errorMessage);

                ++failureCount;
                if (failureCount <= MAX_COUNT) {
                    bind(accountName);
                }
            }
        };
        pushService.bindAccount(accountName, bindAccountCallback);
    }

    public static void unBind() {
        Log.i(TAG, "unBind");
        if (bindAccountCallback != null) {
            final CloudPushService pushService = PushServiceFactory.getCloudPushService();
            pushService.unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.i(TAG, "unbindAccount onSuccess" + "\t" + response);
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.i(TAG, "unbindAccount onFailed" + "\t" + "code:" + errorCode + "\t" + "message:" + errorMessage);
                }
            });
        }
        bindAccountCallback = null;
    }
}
