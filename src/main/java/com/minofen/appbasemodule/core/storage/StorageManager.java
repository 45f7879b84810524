/*
 * init points storeDir at "store" under the app's private files directory and creates it.
 * getStorePath dereferences storeDir, so calling it before init throws NullPointerException.
 */
package com.minofen.appbasemodule.core.storage;

import android.content.Context;

import java.io.File;

/**
 * The app's private storage folder.
 */
public class StorageManager {

    private static File storeDir;

    public static void init(Context context) {
        storeDir = new File(context.getFilesDir(), "store");
        storeDir.mkdirs();
    }

    public static String getStorePath() {
        return storeDir.getPath();
    }
}
