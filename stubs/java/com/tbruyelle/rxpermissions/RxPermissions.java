/*
 * Stand-in for the RxPermissions library (RxJava 1 line), which no registry here serves.
 * Written from the app's calls: new RxPermissions(activity).request(String...) gives an
 * Observable<Boolean> that is true when every permission is granted. Permissions not yet granted
 * are asked for through the platform's runtime-permission request, made by PermissionRequestActivity.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

    private static final AtomicInteger nextRequest = new AtomicInteger();
    private static final java.util.Map<Integer, PublishSubject<Boolean>> pending = new java.util.HashMap<>();

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        int id = nextRequest.incrementAndGet();
        PublishSubject<Boolean> subject = PublishSubject.create();
        synchronized (pending) {
            pending.put(id, subject);
        }
        Intent intent = new Intent(activity, PermissionRequestActivity.class);
        intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        intent.putExtra(PermissionRequestActivity.EXTRA_REQUEST, id);
        activity.startActivity(intent);
        return subject;
    }

    static void deliver(int id, boolean granted) {
        PublishSubject<Boolean> subject;
        synchronized (pending) {
            subject = pending.remove(id);
        }
        if (subject != null) {
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}
