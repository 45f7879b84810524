/*
 * Strings in the private "liveness_token_prefs" file of the given context. Writes go through
 * apply(), so they reach disk asynchronously but getString sees them at once.
 */
package com.minofen.check.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private preferences of the token check.
 */
public class TokenPrefs {
    private static final String FILE = "liveness_token_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
