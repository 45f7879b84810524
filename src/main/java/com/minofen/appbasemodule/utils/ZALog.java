/*
 * Static logging helpers that write under the "zalog" tag or a given tag. The static DEBUG flag,
 * set through enableAppLog, silences d, v and i, while both e methods log regardless of it.
 */
package com.minofen.appbasemodule.utils;

import android.util.Log;

public class ZALog {
    /**
     * DEBUG starts true, so logging is on until enableAppLog(false) is called. The flag is shared
     * by every caller.
     */
    static boolean DEBUG = true;
    final static String TAG = "zalog";

    public static void d(String message) {
        if (DEBUG)
            Log.e(TAG, message);
    }

    public static void v(String message) {
        if (DEBUG)
            Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        if (DEBUG)
            Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (DEBUG)
            Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        if (DEBUG)
            Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (DEBUG)
            Log.d(tag, message);
    }

    public static void enableAppLog(boolean enable) {
        DEBUG = enable;
    }
}
