/*
 * Wraps the framework's activity lifecycle callbacks to record page starts, app foreground and
 * background switches, and the time from an activity's creation or restart to its resume. Each
 * override runs the superclass callback first and then reports through the shared EventManager.
 * Create stores a start time and hooks the activity's click listeners. Start builds a page id and
 * either reports the page or, after a background spell, reports a return to the foreground; resume
 * reports the elapsed time under that page id. Stop checks the process importance and, once it is
 * no longer foreground, marks the background state and flushes buffered data.
 */
package com.valvatec;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.za.event.EventManager;
import com.za.log.AppState;
import com.za.log.EventUtil;
import com.za.log.HttpUtil;
import com.za.log.FileLogger;
import com.za.log.Logger;
import com.za.visual2.VisualManager;

import java.util.List;

/**
 * Instrumentation代理 采集页面停留时长和启动次数
 */
public class PointInstrumentation extends Instrumentation {

    private HookManager hookManager = null;

    private Instrumentation base;

    private EventManager recorder = null;

    private String pageId = null;

    /**
     * Milliseconds since the epoch at the latest create or restart. This one field is shared by
     * all activities, so each create or restart overwrites it.
     */
    private long startTime =0;

    public PointInstrumentation(Instrumentation base) {
        hookManager = HookManager.getInstance();
        this.base = base;
        this.recorder = EventManager.getInstance();
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        super.callActivityOnCreate(activity,icicle);
        Logger.debug("PointInstrumentation", "callActivityOnCreate~");
        // The time is taken before the null check, so it is updated even when there is no activity
        // to hook.
        startTime = System.currentTimeMillis();
        if (null == activity) {
            return;
        }
        hookManager.hookActivity(activity);
    }
    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        Logger.debug("PointInstrumentation", "callActivityOnStart~");
        // pageId is the package name plus the class name relative to that package; for example,
        // com.example with ui.MainActivity gives com.example.ui.MainActivity.
        this.pageId = activity.getPackageName() + "." + activity.getLocalClassName();
        // appState 2 is the background value that onStop sets. A start after it counts as
        // returning to the app, so that start reports the app event instead of the page.
        if (2 == EventUtil.appState) {
            // 从后台回到前台
            Logger.error("PointInstrumentation", "setAppState(FOREGROUND)");
            setAppState(1);
        } else {
            recordPage(activity, 2);
        }
        try {
            if (EventUtil.isRecording) {
                // 可视化采集
                VisualManager.getInstance().init(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(
                "PointInstrumentation",
                "FragmentFilterUtil.FILTER_NAME.equals(activity.getClass().getName()):"
                        + AppState.mainActivityName.equals(activity.getClass().getName()) + "---" + AppState.mainActivityName);

        // Only the activity whose class name equals mainActivityName becomes currentActivity and
        // sets isInit, while every started activity becomes initActivity.
        if(AppState.mainActivityName.equals(activity.getClass().getName())) {
            AppState.isInit = true;
            AppState.currentActivity = activity;
            Logger.info("PointInstrumentation", "FragmentFilterUtil.isInnerActivity:"
                    + AppState.isInit);
        }
        AppState.initActivity = activity;

    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        Logger.debug("PointInstrumentation", "callActivityOnResume~");
        try {
            // If the activity was created at 1000 ms and resumed at 1350 ms, 350 is reported
            // together with the page id from the latest start.
            EventManager.getInstance().setActivityData(System.currentTimeMillis()-startTime,pageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        super.callActivityOnRestart(activity);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        // Each reference is cleared only while it still points at this activity, so a newer
        // activity stored in the meantime is kept.
        if (AppState.currentActivity == activity) {
            AppState.currentActivity = null;
        }
        if (AppState.initActivity == activity) {
            AppState.initActivity = null;
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        Logger.debug("PointInstrumentation", "callActivityOnStop~");
        try {
            // Stopping one activity while another of the app's activities comes to the front
            // leaves the process foreground, so nothing is flushed.
            if(!isAppInForeground()){
                //设置app状态
                setAppState(2);
                HttpUtil.saveUrlBuffer();
                FileLogger.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void recordPage(Activity activity, int type) {
        try {
            this.pageId = activity.getPackageName() + "." + activity.getLocalClassName();
            Logger.info("PointInstrumentation", "pageId:" + pageId);
            PackageManager packageManager = activity.getPackageManager();
            ActivityInfo info = packageManager.getActivityInfo(
                    activity.getComponentName(), 0);
            Logger.debug("PointInstrumentation", "ActivityInfo:" + info.name + "---" + info.loadLabel(packageManager));
            // type is 2 when called from onStart, and the label is the activity's label as loaded
            // through PackageManager.
            recorder.uploadAutoPointPage(pageId, 0, type, info.loadLabel(packageManager).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 1 to foreground and 2 to background. It stores the value in the shared appState and
     * uploads the matching app event, 3 for foreground and 2 for background; any other value does
     * nothing.
     */
    private void setAppState(int type) {
        switch (type) {
            case 1:
                // 前台状态
                EventUtil.appState = 1;
                recorder.uploadAutoPointApp(3);
                break;
            case 2:
                // 后台状态
                EventUtil.appState = 2;
                recorder.uploadAutoPointApp(2);
                break;
            default:
                break;
        }
    }
    private boolean isAppInForeground() {

        ActivityManager activityManager = (ActivityManager)recorder.getContext().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // Only the first process whose name matches the application's process is examined. A match
        // at any importance other than FOREGROUND, or no match at all, counts as background.
        String packageName = recorder.getContext().getApplicationInfo().processName;
        for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if( appProcess.processName.equals(packageName)) {
                if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Logger.debug("PointInstrumentation", "running in foreground");
                    return true;
                }
                else {
                    break;
                }
            }
        }
        Logger.debug("PointInstrumentation", "running in background");
        return false;
    }




}
