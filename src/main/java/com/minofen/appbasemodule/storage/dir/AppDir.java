package com.minofen.appbasemodule.storage.dir;

import android.content.Context;

import com.minofen.appbasemodule.core.app.AppContextHolder;

import java.io.File;

/**
 * 应用目录
 */
public class AppDir {

    /**
     * Image cache directory: "images" under the app's cache folder, created when missing.
     */
    public static String getCacheDir() {
        Context context = AppContextHolder.getContext();
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
