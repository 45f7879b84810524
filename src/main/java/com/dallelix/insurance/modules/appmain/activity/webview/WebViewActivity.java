/*
 * Hosts a single WebViewFragment in a translucent, hardware-accelerated, immersive full-screen
 * window and passes activity events on to it. onCreate sets up the window, the keyboard resizer
 * and the keyboard visibility listener. It then either reuses a fragment that the fragment manager
 * restored or adds a new one, and registers that fragment as a lifecycle monitor until onDestroy.
 * New intents, page events and returns from the background are relayed to the fragment, the last
 * as a delayed "gotoForeground" command. Immersive flags are reapplied on every window focus
 * change and whenever the soft keyboard hides.
 */
package com.dallelix.insurance.modules.appmain.activity.webview;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.appmain.activity.home.WebViewFragment;
import com.dallelix.insurance.util.KeyboardVisibilityListener;
import com.dallelix.insurance.util.SoftKeyboardResizer;
import com.minofen.appbasemodule.utils.ZALog;

public class WebViewActivity extends ActivityBase implements KeyboardVisibilityListener.KeyboardChangeListener {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    private WebViewFragment webViewFragment;
    /**
     * Set in onStop and cleared in onStart, so onStart can tell a return from the background apart
     * from the first start.
     */
    private boolean stopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZALog.i(TAG, "onCreate:" + this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK is a string, so it is parsed first; if parsing throws, the catch
            // leaves the hardware-acceleration flag unset.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {

        }
        // Must be set before any focus or keyboard callback, since applyImmersiveMode dereferences
        // decorView.
        decorView = getWindow().getDecorView();
        SoftKeyboardResizer.attach(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After recreation, the fragment manager restores the fragment into R.id.activity_base;
        // reusing it instead of adding another keeps two fragments from stacking in the container.
        Object found = fragmentManager.findFragmentById(R.id.activity_base);
        boolean restored = found instanceof WebViewFragment;
        webViewFragment = restored ? (WebViewFragment) found : new WebViewFragment();

        new KeyboardVisibilityListener(this).setKeyboardListener(this);

        if (!restored) {
            fragmentTransaction.add(R.id.activity_base, webViewFragment);
        }
        // Committed even when the fragment was restored, in which case the transaction is empty.
        fragmentTransaction.commit();

        // Paired with removeActivityLifeCycleMonitor in onDestroy.
        addActivityLifeCycleMonitor(webViewFragment);
    }

    @Override
    protected void handlePageEvent(String eventKey, final Bundle bundle) {
        super.handlePageEvent(eventKey, bundle);
        if (eventKey.equals("PAGE_XINRENZHIYIN_12")) {
            webViewFragment.setWebType("分享名片");

            // Shows the overlay 500 ms later using the event's bundle, which is why the bundle
            // parameter is final.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOverlayDrawable(bundle);
                }
            }, 500);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZALog.i(TAG, "onNewInent:" + this);
        if (webViewFragment != null) {
            webViewFragment.handleIntent(intent);
        }
    }

    private android.view.View decorView;

    /**
     * Re-applies the fullscreen, hide-navigation and sticky immersive flags.
     */
    private void applyImmersiveMode() {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus, restoring the immersive flags each time.
        applyImmersiveMode();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZALog.i(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (stopped) {
            stopped = false;
            // Waits 1000 ms before telling the page that it has returned to the foreground.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webViewFragment.notifyCommand("gotoForeground", "");
                }
            }, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZALog.i(TAG, "onDestroy");
        removeActivityLifeCycleMonitor(webViewFragment);
    }

    @Override
    public void onKeyboardChange(final boolean show, final int keyboardHeight) {
        if (!show) {
            applyImmersiveMode();
        }
    }
}
