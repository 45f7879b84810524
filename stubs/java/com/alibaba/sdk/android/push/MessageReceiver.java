// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), a cloud service no
// registry serves: the broadcast receiver an app extends to hear of its notifications. The
// notification the user opened arrives as a broadcast with ACTION_NOTIFICATION_OPENED and the
// extras title, summary and extraMap (the JSON the sender attached).
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                    intent.getStringExtra("extraMap"));
        }
    }

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);
}
