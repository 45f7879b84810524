package com.minofen.liveness.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the liveness detector needs.
 */
public class ResourceHelper {
    private static final String LICENSE_NAME = "meglive_license";

    /**
     * The detector's licence file in the app's files folder, copied there from the assets on first
     * use. The path is returned even when the assets hold no licence; the detector then refuses it.
     */
    public static String getLicensePath(Context context) {
        File file = new File(context.getFilesDir(), LICENSE_NAME);
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(LICENSE_NAME);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Log.w("ResourceHelper", "no liveness licence: " + e.getMessage());
            }
        }
        return file.getAbsolutePath();
    }
}
