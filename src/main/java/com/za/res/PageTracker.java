/*
 * Singleton facade that forwards page lifecycle callbacks for support-library fragments to the
 * EventManager singleton, filtering them through the shared AppState. While AppState reports the
 * init activity as active, onPageStart passes only the single fragment stored as pendingFragment
 * and clears it, and onPageEnd drops every call. The tab variants skip this filtering. init passes
 * the context and keys to EventManager. Each forwarding method fetches EventManager again if its
 * reference is null, and catches and prints exceptions thrown there.
 */
package com.za.res;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.za.event.EventManager;
import com.za.log.AppState;
import com.za.log.EventUtil;
import com.za.log.Logger;

/**
 * 页面跟踪
 */
public class PageTracker {
    private static final String TAG;
    private static PageTracker instance;
    private EventManager sdk;

    static {
        TAG = "b";
    }

    private PageTracker() {
        sdk = null;
        sdk = EventManager.getInstance();
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static PageTracker getInstance() {
        if (instance == null) {
            instance = new PageTracker();
        }
        return instance;
    }

    /**
     * Sets the test-environment flag before sdk.init runs, so any read of it during that call sees
     * the new value.
     */
    public void init(Context context, String sdkAppKey, String sdkAppChannel, boolean isDebug) {
        //测试环境
        EventUtil.isTestEnvironment = isDebug;
        sdk = EventManager.getInstance();
        Logger.info(TAG, "init:" + context + "---" + sdkAppKey + "---" + sdkAppChannel + "---" + isDebug + "---3.0.1---1");
        sdk.init(context, sdkAppKey, sdkAppChannel, isDebug);
    }

    public void onPageStart(Fragment fragment) {
        Logger.info(TAG, "pageStart~" + fragment);

        // During the init activity, only the start of the exact pending fragment instance is
        // forwarded; identity is compared, not equals. Clearing pendingFragment means any further
        // start during the init activity is dropped until a new fragment is recorded.
        if (AppState.isInitActivity()) {
            // 待跟踪的fragment为空时忽略本次事件
            if (AppState.pendingFragment == null) {
                Logger.info(TAG, "return 1");
                return;
            }
            // 只处理与待跟踪fragment为同一对象的情况
            if (AppState.pendingFragment != fragment) {
                Logger.info(TAG, "return 2");
                return;
            }

            Logger.debug(TAG, "FragmentFilterUtil.isInitActivity() is true---" + AppState.pendingFragment);
            AppState.pendingFragment = null;
        }

        Logger.debug(TAG, "go:" + AppState.isInit + "---" + AppState.currentActivity + "---" + AppState.currentFragment + "---" + AppState.pendingFragment);

        try {
            if (sdk == null) {
                sdk = EventManager.getInstance();
            }
            sdk.pageStart(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onPageEnd(Fragment fragment) {
        Logger.verbose(TAG, "pageEnd~" + fragment);
        // While in the init activity every end is dropped, even for the pending fragment whose
        // start was forwarded.
        if (AppState.isInitActivity()) {
            Logger.info(TAG, "pageEnd return");
            return;
        }

        Logger.debug(TAG, "go2:" + AppState.isInit + "---" + AppState.currentActivity + "---" + AppState.initActivity);

        try {
            if (sdk == null) {
                sdk = EventManager.getInstance();
            }
            sdk.pageEnd(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void autoTrackFragment(Fragment frag) {
        Logger.verbose(TAG, "autoFragment~" + frag);
        try {
            if (sdk == null) {
                sdk = EventManager.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the activity and its fully qualified class name in AppState; a null activity leaves
     * the previous values in place.
     */
    public void setCurrentActivity(Activity activity) {
        if (activity != null) {
            AppState.currentActivity = activity;
            String path = activity.getClass().getName();
            Logger.info(TAG, "path:" + path);
            AppState.mainActivityName = path;
        }
    }

    /**
     * Forwards every call without the init-activity filter that onPageStart applies.
     */
    public void onPageTabStart(Fragment fragment) {
        Logger.info(TAG, "pageTabStart~" + fragment);
        try {
            if (sdk == null) {
                sdk = EventManager.getInstance();
            }
            sdk.pageStart(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPageTabEnd(Fragment fragment) {
        Logger.info(TAG, "pageTabEnd~" + fragment);
        try {
            if (sdk == null) {
                sdk = EventManager.getInstance();
            }
            sdk.pageEnd(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
