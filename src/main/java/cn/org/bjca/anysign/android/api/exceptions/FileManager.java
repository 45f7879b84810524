package cn.org.bjca.anysign.android.api.exceptions;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Files of the signing API in the app cache folder ("&lt;cache&gt;/anysign/").
 */
public class FileManager {
    /** The cache folder, ending with a separator. */
    public static String getAppCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "anysign");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Reads a file of the cache folder; null when it is missing or unreadable. With delete the
     * file is removed once read.
     */
    public static byte[] readBytesFromAppCache(Context context, String name, boolean delete) {
        File file = new File(getAppCacheDir(context) + name);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            AnySignLogger.e(e, "cannot read " + file);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (delete) {
                file.delete();
            }
        }
    }
}
