package com.minofen.appbasemodule.utils.storage;

import android.content.Context;

import com.minofen.appbasemodule.core.app.AppContextHolder;

import java.io.File;

/**
 * Paths of the app's working directories.
 */
public class PathUtils {

    /**
     * The app's cache directory: the external one when storage is mounted, else the internal one.
     */
    public static String getCacheDirPath() {
        Context context = AppContextHolder.getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }
}
