/*
 * Wraps android.util.Log behind one enabled switch and separately manages a single file,
 * zalog.txt, under a log directory on external storage. info is the only level that also forwards
 * to FileLogger's running log, which applies its own enabled flag. The file methods share the
 * static writer and reader. writeFileLog opens the writer on first use, and closeWriter releases
 * it so a later write opens the file again. openReader and deleteLogFile each rebuild the same
 * path on their own.
 */
package com.za.log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 日志工具类
 */
public class Logger {
    /**
     * Gates only the four level methods; writeFileLog writes whatever this switch says.
     */
    public static boolean enabled = false; // 调试开关
    public static BufferedReader reader;
    private static BufferedWriter writer;
    /**
     * Created when the class loads, resolving ./za/log against the external storage root.
     */
    private static File logDir = createLogDir();

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void verbose(String tag, String msg) {
        if (!enabled)
            return;
        try {
            Log.v(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs to logcat and through FileLogger to the running-log file; the file write happens only
     * if FileLogger.enabled is also true.
     */
    public static void info(String tag, String msg) {
        if (!enabled)
            return;
        try {
            Log.i(tag, msg);
            FileLogger.writeRunningLog(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debug(String tag, String msg) {
        if (!enabled)
            return;
        try {
            Log.d(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void error(String tag, String msg) {
        if (!enabled)
            return;
        try {
            Log.e(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File createLogDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "./za/log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private static File ensureDir(String path) {
        if (isStorageMounted()) {
            try {
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * write log
     */
    public static boolean writeFileLog(String tag, String msg) {
        // A null message returns false at once; an empty string is still written, as a bare
        // newline.
        if (msg == null) {
            return false;
        }
        Log.d(tag, "writeLogFile:" + msg);

        // The writer is opened once and cached. FileWriter without the append flag truncates
        // zalog.txt whenever the writer is opened, so after closeWriter the next write starts the
        // file over.
        if (writer == null && isStorageMounted()) {
            try {
                String filename = ensureDir(logDir.getAbsolutePath()).getPath()
                        + File.separator + "zalog.txt";
                File file = new File(filename);
                writer = new BufferedWriter(new FileWriter(file));
                if (!file.exists()) {
                    Logger.info("ZALog", "!file.exists");
                    return false;
                } else {
                    Logger.verbose("ZALog", "file exists");
                }
            } catch (IOException e) {
                e.printStackTrace();
                writer = null;
                return false;
            }
        }
        // Still null when storage is unmounted, in which case nothing is written and false is
        // returned.
        if (writer == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder()
                .append(msg)
                .append("\n");
        try {
            // Each call adds the message plus a newline and flushes at once, so a reader opened
            // afterwards sees it.
            writer.append(sb);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * open logfile
     */
    public static BufferedReader openReader() {
        // Returns a new reader on zalog.txt, or null when storage is unmounted, the file is absent
        // or opening fails. The reader is also stored in the public static field, replacing the
        // earlier reference; the caller closes it.
        if (isStorageMounted()) {
            try {
                String filename = ensureDir(logDir.getAbsolutePath()).getPath()
                        + File.separator + "zalog.txt";
                File file = new File(filename);
                if (!file.exists()) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return reader;
        }
        return null;
    }

    /**
     * close logfile
     */
    public static void closeWriter() {
        // Flushes before closing so buffered text reaches the file, then nulls the writer so
        // writeFileLog reopens (and truncates) the file next time.
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            writer = null;
        }
    }

    /**
     * Returns true only when the file existed and delete succeeded. On an unmounted card ensureDir
     * returns null, and the resulting exception is caught, giving false.
     */
    public static boolean deleteLogFile() {
        try {
            String filename = ensureDir(logDir.getAbsolutePath()).getPath()
                    + File.separator + "zalog.txt";
            File file = new File(filename);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
