/*
 * A bound service that hands one DownloadBinder, which has no members, to every client; each
 * lifecycle callback only logs and then keeps the default Service behaviour.
 */
package com.dallelix.insurance.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.minofen.appbasemodule.utils.ZALog;

public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();

    private DownloadBinder binder = new DownloadBinder();

    public class DownloadBinder extends Binder {

    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        ZALog.i(TAG,"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        ZALog.i(TAG,"onBind");
        // The same binder instance, created with the service, is returned for every bind.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ZALog.i(TAG,"onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        ZALog.i(TAG,"onDestroy");
        super.onDestroy();
    }

}
