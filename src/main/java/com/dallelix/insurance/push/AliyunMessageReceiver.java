package com.dallelix.insurance.push;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;

/**
 * Receives the push service's broadcasts and hands an opened notification to the listener set in
 * AliyunPushManager.init.
 */
public class AliyunMessageReceiver extends MessageReceiver {

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        if (AliyunPushManager.messageReceiverListener != null) {
            AliyunPushManager.messageReceiverListener.onNotificationOpened(context, title, summary, extraMap);
        }
    }
}
