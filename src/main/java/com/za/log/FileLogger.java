/*
 * Appends timestamped log lines to per-category files on external storage (running, statistics,
 * performance) and keeps the most recent lines of each category in memory. Each write method
 * checks the enabled flag and write permission, opens one appending writer for its category on
 * first use, adds the line to its in-memory list, then writes and flushes it to disk. Directories
 * are created when the class loads. Writers stay open across calls until closeWriters or destroy
 * sets them to null; the next write then opens a new file named for the current hour. A failed
 * write closes the writers of every category, not only the one that failed.
 */
package com.za.log;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.za.event.EventManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 文件日志存储
 */
public class FileLogger {
    /**
     * Master switch checked first by all three write methods; while false, nothing is stored in
     * memory or on disk.
     */
    public static boolean enabled = false;
    private static final String TAG;
    /**
     * Category directories are resolved against the external storage root and created by the
     * static initializer through externalDir.
     */
    private static File runningDir;
    private static File statisticsDir;
    private static File performanceDir;
    private static File deviceInfoDir;
    /**
     * Appending writers, one per category, opened on first use; null means closed, and the next
     * write for that category reopens it.
     */
    private static BufferedWriter runningWriter;
    private static BufferedWriter statisticsWriter;
    private static BufferedWriter performanceWriter;
    private static BufferedWriter deviceInfoWriter;
    /**
     * Most recent formatted lines per category, capped at 1000 by dropping the oldest. A line is
     * kept here even when storage is unmounted and no writer could be opened.
     */
    public static LinkedList<String> runningLines;
    public static LinkedList<String> statisticsLines;
    public static LinkedList<String> performanceLines;
    public static LinkedList<String> deviceInfoLines;

    static {
        TAG = "f";
        // Each path, such as ./za/sdk/log/running, is created on disk if missing, so merely
        // loading the class touches external storage.
        runningDir = externalDir("./za/sdk/log/running");
        statisticsDir = externalDir("./za/sdk/log/statistics");
        performanceDir = externalDir("./za/sdk/log/performance");
        deviceInfoDir = externalDir("./za/sdk/log/deviceinfo");
        runningLines = new LinkedList<String>();
        statisticsLines = new LinkedList<String>();
        performanceLines = new LinkedList<String>();
        deviceInfoLines = new LinkedList<String>();
    }

    /**
     * Flushes, closes and nulls every open writer, so each category opens a fresh file on its next
     * write. The nested finally runs close even when flush throws. Each writer has its own try, so
     * one failure does not stop the others from closing.
     */
    public static void closeWriters() {
        if (runningWriter != null) {
            try {
                try { runningWriter.flush(); } finally { runningWriter.close(); }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set to null even when close failed, so this writer object is not used again.
            runningWriter = null;
        }
        if (statisticsWriter != null) {
            try {
                try { statisticsWriter.flush(); } finally { statisticsWriter.close(); }
            } catch (Exception e) {
                e.printStackTrace();
            }
            statisticsWriter = null;
        }
        if (performanceWriter != null) {
            try {
                try { performanceWriter.flush(); } finally { performanceWriter.close(); }
            } catch (Exception e) {
                e.printStackTrace();
            }
            performanceWriter = null;
        }
        if (deviceInfoWriter != null) {
            try {
                try { deviceInfoWriter.flush(); } finally { deviceInfoWriter.close(); }
            } catch (Exception e) {
                e.printStackTrace();
            }
            deviceInfoWriter = null;
        }
    }

    /**
     * Records one running-log line in the in-memory list and, when a writer is open, appends and
     * flushes it to the file. Blank messages are dropped before any file is opened.
     */
    public static void writeRunningLog(String tag, String msg) {
        if (!enabled || !hasStoragePermission()) {
            return;
        }
        if (StringUtils.isBlank(msg)) {
            return;
        }
        // The writer is opened only when none exists and storage is mounted. If storage is
        // unmounted, the line still reaches the in-memory list below but not the disk.
        if (runningWriter == null && isStorageMounted()) {
            try {
                // Builds <dir>/log_yyyyMMdd_HH.log from the current time. Because the writer is
                // cached, later calls keep writing to this file after the hour changes, until
                // closeWriters clears it.
                File mFile = new File(new StringBuilder(
                        ensureExternalDir(runningDir.getAbsolutePath()).getPath())
                        .append(File.separator).append("log")
                        .append("_").append(
                                new SimpleDateFormat("yyyyMMdd_HH")
                                        .format(new Date())).append(".log")
                        .toString());
                Log.i(TAG, "mFile:" + mFile.exists());
                // The true argument opens the file in append mode, so reopening within the same
                // hour continues the existing file instead of truncating it.
                runningWriter = new BufferedWriter(new FileWriter(mFile, true));
                Log.i(TAG, "writeLogFile:" + mFile.toString());
                Log.e(TAG, "null == mBufferedWriter:" + (runningWriter == null));
            } catch (IOException e) {
                e.printStackTrace();
                // When the file cannot be opened, the message is discarded completely, including
                // from the in-memory list.
                runningWriter = null;
                return;
            }
        }
        // Produces lines like "14:05:09:123: [net] connected" followed by a newline; the date is
        // carried only by the file name.
        String log = new StringBuilder()
                .append(new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()))
                .append(": [")
                .append(tag).append("] ")
                .append(msg).append("\n").toString();
        runningLines.addLast(log);
        // Adding the 1001st line evicts the oldest, so the list never holds more than 1000
        // entries.
        if (runningLines.size() > 1000) {
            runningLines.removeFirst();
        }
        try {
            if (runningWriter != null) {
                runningWriter.append(log);
                // Flushing after each line puts it in the file straight away, without waiting for
                // close.
                runningWriter.flush();
                Log.i(TAG, tag + "===" + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A write failure closes all four writers, so every category reopens its file on its
            // next write.
            closeWriters();
        }
    }

    /**
     * Same flow as writeRunningLog, using the statistics directory. The tag argument is ignored,
     * and every line carries the fixed marker [upload] instead.
     */
    public static void writeStatisticsLog(String tag, String msg) {
        if (!enabled || !hasStoragePermission()) {
            return;
        }
        if (StringUtils.isBlank(msg)) {
            return;
        }
        if (statisticsWriter == null && isStorageMounted()) {
            try {
                File mFile = new File(new StringBuilder(
                        ensureExternalDir(statisticsDir.getAbsolutePath())
                                .getPath()).append(File.separator)
                        .append("log")
                        .append("_").append(
                                new SimpleDateFormat("yyyyMMdd_HH")
                                        .format(new Date())).append(".log")
                        .toString());
                statisticsWriter = new BufferedWriter(new FileWriter(mFile,
                        true));
                Log.i(TAG, "writeStatisticsLogFile:" + mFile.toString());
                Log.e(TAG, "null == bwStatisticsLog:"
                        + (statisticsWriter == null));
            } catch (IOException e) {
                e.printStackTrace();
                statisticsWriter = null;
                return;
            }
        }
        String log = new StringBuilder()
                .append(new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()))
                .append(": [upload] : ").append(msg).append("\n").toString();
        statisticsLines.addLast(log);
        if (statisticsLines.size() > 1000) {
            statisticsLines.removeFirst();
        }
        try {
            if (statisticsWriter != null) {
                statisticsWriter.append(log);
                statisticsWriter.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeWriters();
        }
    }

    /**
     * Same flow for the performance directory, with the same fixed [upload] marker and ignored
     * tag.
     */
    public static void writePerformanceLog(String tag, String msg) {
        if (!enabled || !hasStoragePermission()) {
            return;
        }
        if (StringUtils.isBlank(msg)) {
            return;
        }
        if (performanceWriter == null && isStorageMounted()) {
            try {
                File mFile = new File(new StringBuilder(
                        ensureExternalDir(performanceDir.getAbsolutePath())
                                .getPath()).append(File.separator)
                        .append("log")
                        .append("_").append(
                                new SimpleDateFormat("yyyyMMdd_HH")
                                        .format(new Date())).append(".log")
                        .toString());
                performanceWriter = new BufferedWriter(
                        new FileWriter(mFile, true));
                Log.i(TAG, "bwPerforenceLog:" + mFile.toString());
                Log.e(TAG, "null == bwPerforenceLog:"
                        + (performanceWriter == null));
            } catch (IOException e) {
                e.printStackTrace();
                performanceWriter = null;
                return;
            }
        }
        String log = new StringBuilder()
                .append(new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()))
                .append(": [upload] : ").append(msg).append("\n")
                .toString();
        performanceLines.addLast(log);
        if (performanceLines.size() > 1000) {
            performanceLines.removeFirst();
        }
        try {
            if (performanceWriter != null) {
                performanceWriter.append(log);
                performanceWriter.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeWriters();
        }
    }

    /**
     * Closes the writers only; the in-memory line lists are kept.
     */
    public static void destroy() {
        Log.i(TAG, "destroy~");
        closeWriters();
    }

    /**
     * Returns the directory for path, creating it if missing. It returns null when storage is not
     * mounted or creation throws. The write methods call it only after isStorageMounted has
     * returned true.
     */
    public static File ensureExternalDir(String path) {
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
     * True only for the read-write mounted state; a read-only mount counts as unmounted.
     */
    public static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike ensureExternalDir, does not check the mount state and returns the File whether or not
     * mkdirs succeeded.
     */
    public static File externalDir(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 是否有外部存储写权限，API 23 以下直接视为有权限。
     */
    private static boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Reads the context held by EventManager, so on API 23 and above that manager must already
        // have a context before any write call.
        int per = EventManager.getInstance().getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (per == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Log.i(TAG, "hasPermission is false");
        return false;
    }

    /**
     * Asks the system for a content picker pointing at the statistics directory, through the app's
     * FileProvider authority <package>.fileprovider. Any failure is caught and only printed. This
     * covers no matching activity, and an unmounted card where ensureExternalDir returns null.
     */
    public static void openStatisticsFolder(Context context) {
        try {
            File file = ensureExternalDir(statisticsDir.getAbsolutePath());
            String path = new String(file.getPath());
            Log.i(TAG, "path:" + path);
            File mfile = new File(path);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setFlags(268435456);
            // A content URI from the app's FileProvider, readable by the app that opens it: a file
            // URI makes startActivity throw once the target SDK is 24 or above.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", mfile), "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The OPENABLE category limits the choices to content that can be opened as a stream.
            intent.addCategory("android.intent.category.OPENABLE");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
