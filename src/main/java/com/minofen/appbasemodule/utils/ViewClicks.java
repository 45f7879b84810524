/*
 * Turns view clicks into RxJava streams that emit the clicked view, letting at most one click per
 * view through each second.
 */
package com.minofen.appbasemodule.utils;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ViewClicks {

    /**
     * flatMap merges the per-view streams, so each view is throttled on its own. With no views,
     * the stream completes without emitting.
     */
    public static Observable<View> throttledClicks(View... views) {
        return Observable.from(views)
                .flatMap(new Func1<View, Observable<View>>() {
                    @Override
                    public Observable<View> call(final View view) {
                        return clickStream(view);
                    }
                });
    }

    public static Observable<View> clickStream(final View view) {
        // throttleFirst passes the first click and drops the rest within the next 1000 ms. Results
        // are delivered on the Android main thread.
        return com.jakewharton.rxbinding.view.RxView.clicks(view) // From RxBindings.
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Void, View>() {
                    @Override
                    public View call(Void aVoid) {
                        return view;
                    }
                });
    }

}
