package com.minofen.liveness.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings of the liveness screen: the screen stays on and at full brightness, so the face
 * is lit while the check runs.
 */
public class ActivityInitializer {
    public static void initialize(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        window.setAttributes(params);
    }
}
