/*
 * Keeps one process-wide callback in a static field. setCallback stores it, and invokeCallback
 * delivers a code and message to it and then clears it. A second invokeCallback without a new
 * setCallback therefore does nothing.
 */
package com.dallelix.insurance.util;

import java.lang.ref.WeakReference;

public class CallbackHolder {

    private static Callback callback;
    private static WeakReference<Callback> callbackRef;
    public interface Callback {
        void onResult(int code, String result);
    }

    public static void setCallback(Callback callback) {
        CallbackHolder.callback = callback;
    }

    /**
     * 调用getCallback成功后，必须调用clearCallback，否则存在内存泄漏风险
     */
    public static Callback getCallback() {
        return callback;
    }

    public static void clearCallback() {
        if (callbackRef != null)
            callbackRef.clear();
        callback = null;
    }

    public static void invokeCallback(int code, String msg) {
        if (callback != null)
            callback.onResult(code, msg);
        clearCallback();
    }

}
