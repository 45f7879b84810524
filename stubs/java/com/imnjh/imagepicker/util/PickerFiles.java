// Stand-in for the image picker library's storage helper (com.imnjh.imagepicker.util, not served by any registry).
package com.imnjh.imagepicker.util;

import android.content.Context;

import java.io.File;

public final class PickerFiles {

    private PickerFiles() {
    }

    /** The app's external cache directory, or the internal one when no external storage is mounted. */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
