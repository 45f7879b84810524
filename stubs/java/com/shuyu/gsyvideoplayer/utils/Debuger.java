// Stand-in for GSYVideoPlayer's debug logger (com.shuyu.gsyvideoplayer.utils, not served by any registry).
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/**
 * Player log lines, written to logcat only after enable().
 */
public class Debuger {

    private static final String TAG = "GSYVideoPlayer";

    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void printfLog(String log) {
        if (enabled && log != null) {
            Log.i(TAG, log);
        }
    }
}
