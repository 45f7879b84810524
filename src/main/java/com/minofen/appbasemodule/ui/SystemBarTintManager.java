/*
 * Lays a colored view over each system bar of an activity whose window asks for a translucent
 * status or navigation bar. The constructor decides once which bars can be tinted, sizes one view
 * per bar from the framework's bar heights, and adds only the usable views, hidden, to the decor
 * view. The setters then show, color or redraw those views and do nothing for a bar found
 * unusable. The translucent window flags have to be set before construction, because they are read
 * only there.
 */
package com.minofen.appbasemodule.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 给半透明的状态栏（和导航栏）着色：在 DecorView 上叠一个同样大小的 View，设置它的背景
 */
public class SystemBarTintManager {
    private final View statusBarTintView;
    private final View navBarTintView;
    /**
     * Both flags stay false below KitKat, since the window flags are only read on API 19 and up.
     */
    private boolean statusBarAvailable;
    private boolean navBarAvailable;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = win.getAttributes().flags;
            statusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
            navBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        }
        Resources res = activity.getResources();
        int navBarHeight = systemDimen(res, "navigation_bar_height");
        // The navigation bar is treated as absent when the framework reports no height or the
        // device has a hardware menu key.
        if (navBarHeight <= 0 || ViewConfiguration.get(activity).hasPermanentMenuKey()) {
            navBarAvailable = false;
        }

        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, systemDimen(res, "status_bar_height"));
        statusParams.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(statusParams);
        // Both views start GONE, so nothing is tinted until setStatusBarTintEnabled(true) or
        // setNavigationBarTintEnabled(true) is called.
        statusBarTintView.setVisibility(View.GONE);
        if (statusBarAvailable) {
            // The FrameLayout params with gravity TOP pin the view to the top of the decor view.
            decorViewGroup.addView(statusBarTintView);
        }

        navBarTintView = new View(activity);
        FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, navBarHeight > 0 ? navBarHeight : 0);
        navParams.gravity = Gravity.BOTTOM;
        navBarTintView.setLayoutParams(navParams);
        navBarTintView.setVisibility(View.GONE);
        if (navBarAvailable) {
            decorViewGroup.addView(navBarTintView);
        }
    }

    /**
     * Height of a system bar from the framework's dimension of that name, or 0.
     */
    private static int systemDimen(Resources res, String name) {
        // getIdentifier returns 0 when the framework has no such dimension, so the height falls
        // back to 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (statusBarAvailable) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (navBarAvailable) {
            navBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintColor(int color) {
        if (statusBarAvailable) {
            statusBarTintView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintDrawable(Drawable drawable) {
        if (statusBarAvailable) {
            statusBarTintView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Redraws the tint, e.g. after the drawable's alpha changed.
     */
    public void refresh() {
        // Only the status bar view is redrawn.
        if (statusBarAvailable) {
            statusBarTintView.invalidate();
        }
    }
}
