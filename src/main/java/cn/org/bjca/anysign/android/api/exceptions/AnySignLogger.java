package cn.org.bjca.anysign.android.api.exceptions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

/**
 * Log of the signing API: logcat, and on request a file "anysign.log" in the app cache folder.
 */
public class AnySignLogger {
    private static final String TAG = "AnySign";
    private static final String LOG_FILE = "anysign.log";

    public static void e(Exception e, String msg) {
        Log.e(TAG, msg, e);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /** Warning with the call site that logged it. */
    public static void w_full(String msg) {
        Log.w(TAG, msg, new Throwable("logged at"));
    }

    /**
     * Writes msg to the log file, after what it holds when append is true, else in its place.
     */
    public static void saveLog(String msg, boolean append) {
        Context context = ConfigManager.getInstance().getContext();
        if (context == null || msg == null) {
            return;
        }
        File file = new File(FileManager.getAppCacheDir(context), LOG_FILE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            out.write((stamp + " " + msg + "\n").getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** saveLog, only in a debuggable build. */
    public static void saveLogIfDebug(String msg, boolean append) {
        Context context = ConfigManager.getInstance().getContext();
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            saveLog(msg, append);
        }
    }
}
