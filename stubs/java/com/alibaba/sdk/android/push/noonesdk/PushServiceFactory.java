// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), a cloud service no
// registry serves. The push service here is local only: registering gives the device a stable id
// kept in the app's preferences, binding remembers the account, and every call reports success on
// the main thread. No notifications ever arrive.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static LocalPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new LocalPushService(context.getApplicationContext());
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        if (service == null) {
            throw new IllegalStateException("PushServiceFactory.init has not been called");
        }
        return service;
    }

    private static class LocalPushService implements CloudPushService {
        private static final String PREFS = "local_push";
        private final SharedPreferences prefs;
        private final Handler handler = new Handler(Looper.getMainLooper());

        LocalPushService(Context context) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            String deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", deviceId).apply();
            }
            succeed(callback, deviceId);
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            prefs.edit().putString("account", account).apply();
            succeed(callback, account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            String account = prefs.getString("account", "");
            prefs.edit().remove("account").apply();
            succeed(callback, account);
        }

        private void succeed(final CommonCallback callback, final String response) {
            if (callback == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }
    }
}
