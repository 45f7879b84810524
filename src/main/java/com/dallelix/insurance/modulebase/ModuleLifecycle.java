/*
 * Init hook for a module's extension, plus the callback through which results reach callers.
 */
package com.dallelix.insurance.modulebase;

import android.content.Context;

public interface ModuleLifecycle {

    interface ModuleResultCallback {
        boolean isCancelled();
        void onResult(int status, String message, Object data, Object attachment);
    }

    void initialize(Context context, Module owner);

}
