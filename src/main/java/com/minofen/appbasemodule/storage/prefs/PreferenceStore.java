/*
 * Reads and writes strings in the private "app_preferences" file of the context held by
 * AppContextHolder. getString without a default returns "" for a missing key, and putString saves
 * asynchronously through apply().
 */
package com.minofen.appbasemodule.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.minofen.appbasemodule.core.app.AppContextHolder;

/**
 * String settings kept in the app's shared preferences.
 */
public class PreferenceStore {

    public static final String NAME = "app_preferences";

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
