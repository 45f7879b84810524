/*
 * Base for modules that run HttpRequestTasks on a fixed pool of three threads shared by every
 * instance. execute numbers each task, keeps the caller's callback under that number, and routes
 * the result through responseListener, which the task calls on the main thread. The listener
 * forwards the result unless the module is cancelled, then drops the callback. initialize must run
 * first, because it creates the pool and the callback map.
 */
package com.dallelix.insurance.modulebase;

import android.content.Context;
import android.content.Intent;

import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.minofen.appbasemodule.network.RequestResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseNetworkModule implements ModuleLifecycle {
    protected Context context;
    /**
     * Incremented before use, so the first request gets id 0.
     */
    private long lastRequestId = -1;
    Map<Long, ModuleResultCallback> callbacks;
    boolean cancelled = false;
    static ExecutorService executor;

    @Override
    public void initialize(Context context, Module owner) {
        cancelled = false;
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        if (callbacks == null) {
            callbacks = new HashMap<>();
        } else {
            callbacks.clear();
        }
        this.context = context.getApplicationContext();
    }

    private synchronized void putCallback(long id, ModuleResultCallback callback) {
        callbacks.put(id, callback);
    }

    private synchronized void removeCallback(long id) {
        callbacks.remove(id);
    }

    public void execute(HttpRequestTask task, ModuleResultCallback callback) {
        lastRequestId++;
        task.setRequestId(lastRequestId);
        task.setCallback(responseListener);
        putCallback(lastRequestId, callback);
        executor.execute(task);
    }

    protected void executeAsync(HttpRequestTask task, ModuleResultCallback callback) {
        execute(task, callback);
    }

    public boolean isIgnored(HttpRequestTask task) {
        if (cancelled) {
            return true;
        }
        return false;
    }

    /**
     * Status 1 or 112 clears the stored login flag and token and opens the login screen; the
     * caller still receives the result afterwards.
     */
    public void onTaskFinished(long requestId, HttpRequestTask task, RequestResult res, ModuleResultCallback callback) {
        int errorCode = res.getStatusCode();
        String errorMsg = res.getMessage();
        Object attachment = task.getAttachment();
        if (errorCode == 1 || errorCode == 112) {
            redirectToLogin();
        }
        // A null callback reaches here when no entry matches the id, for instance after initialize
        // cleared the map while a task was running. In production builds, an exception thrown by
        // the caller is printed and swallowed; in other builds it propagates on the main thread.
        if (null != callback && !callback.isCancelled()) {
            if (AppConfig.isProductionBuild()) {
                try {
                    callback.onResult(errorCode, errorMsg, res.getData(), attachment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                callback.onResult(errorCode, errorMsg, res.getData(), attachment);
            }
        }
    }

    private void redirectToLogin() {
        HQAppManager.setLoginFlag(false);
        UserProfile userProfile = UserProfile.get();
        if (userProfile != null) {
            userProfile.setUserToken(null);
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP as HttpRequestTask's start has it, so this start replaces that login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    HttpRequestTask.TaskCallback responseListener = new HttpRequestTask.TaskCallback() {

        @Override
        public void onTaskResult(long requestId, HttpRequestTask task, RequestResult result) {
            ModuleResultCallback callback = callbacks.get(requestId);
            if (!isIgnored(task)) {
                onTaskFinished(requestId, task, result, callback);
            }
            // Runs whether or not the result was forwarded, so every finished request leaves no
            // entry behind.
            removeCallback(requestId);
        }

    };

}
