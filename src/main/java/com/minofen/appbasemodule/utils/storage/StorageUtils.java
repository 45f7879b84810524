package com.minofen.appbasemodule.utils.storage;

import android.content.Context;

import com.minofen.appbasemodule.core.app.AppContextHolder;

import java.io.File;

/**
 * Directories the app stores its own files in.
 */
public class StorageUtils {

    /**
     * Audio recordings: "audio" under the app's files directory, created when missing.
     */
    public static String getAudioDir() {
        Context context = AppContextHolder.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
