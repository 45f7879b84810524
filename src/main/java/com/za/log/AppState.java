package com.za.log;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 应用页面状态：当前 Activity / Fragment 以及主界面（Tab 页）信息
 */
public class AppState {
    /**
     * Activity last seen by PageTracker or the instrumentation.
     */
    public static Activity currentActivity;
    public static Fragment currentFragment;
    /**
     * Activity most recently started.
     */
    public static Activity initActivity;
    /**
     * True once the main (tab) activity has been started.
     */
    public static boolean isInit = false;
    /**
     * Class name of the main activity; set by PageTracker.setCurrentActivity.
     */
    public static String mainActivityName = "";
    /**
     * Fragment whose start is still let through while the main activity is in front.
     */
    public static Fragment pendingFragment;

    /**
     * True when the activity most recently started is the main activity, whose tab fragments are
     * tracked by onPageTabStart / onPageTabEnd instead.
     */
    public static boolean isInitActivity() {
        return isInit && initActivity != null
                && mainActivityName.equals(initActivity.getClass().getName());
    }
}
