/*
 * Keeps one shared downloader whose download() starts a worker thread per call, and that thread
 * runs runDownload with its own cancel flag. runDownload derives the file name from the URL,
 * streams the body into a temporary ".part" file, and renames it to the final name once complete.
 * Results travel back through mainHandler. The cancelled field always holds the flag of the latest
 * download() call, and that is the only flag cancel() sets.
 */
package com.dallelix.insurance.util;

import android.os.Handler;
import android.os.Looper;

import com.minofen.appbasemodule.core.storage.StorageManager;
import com.minofen.appbasemodule.utils.ZALog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads one file at a time into a sub-folder of the app's storage folder. Progress (0-100) is
 * reported from the download thread; success, error and cancel on the main thread. A file already
 * downloaded under the same name is handed back without downloading it again.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    private static final int TIMEOUT = 30 * 1000;

    private static FileDownloader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * Lazily creates the shared instance on first call.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /**
     * Stops the running download; its listener gets onCancelled and the partial file is removed.
     */
    public void cancel() {
        // Only the latest download's flag is set; an earlier download still running keeps its own
        // flag and is not stopped.
        cancelled.set(true);
    }

    public void download(final String url, final String dir, final DownloadListener listener) {
        // Each download has its own flag, so cancelling one never reaches the next.
        final AtomicBoolean flag = cancelled = new AtomicBoolean();
        new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload(url, dir, listener, flag);
            }
        }, TAG).start();
    }

    private void runDownload(String url, String dir, final DownloadListener listener, AtomicBoolean cancelled) {
        File folder = new File(StorageManager.getStorePath(), dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The name is the last path segment with any query cut off: ".../a/report.pdf?x=1" gives
        // "report.pdf".
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query != -1) {
            name = name.substring(0, query);
        }
        final File target = new File(folder, name);
        // A zero-length file left under the target name is not reused and gets downloaded again.
        if (target.exists() && target.length() > 0) {
            deliverSuccess(listener, target);
            return;
        }
        // The thread id keeps two downloads of the same name from writing into the same part file.
        File part = new File(folder, name + "." + Thread.currentThread().getId() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            // Any status but 200 ends in the catch block, which deletes the part file and posts
            // onError.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // This is -1 when the server sends no length, and then no progress is reported at all.
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after each read and before writing, so a cancel takes effect within one
                // 8 KB buffer.
                if (cancelled.get()) {
                    break;
                }
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    // For example, 4096 of 8192 bytes gives 50; a value is reported only when the
                    // whole percent changes.
                    int progress = (int) (done * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            // Closed before the rename so every byte is flushed; nulling it keeps finally from
            // closing it twice.
            out.close();
            out = null;
            if (cancelled.get()) {
                part.delete();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancelled();
                    }
                });
                return;
            }
            // A failed rename is turned into an IOException so it takes the same error path.
            if (!part.renameTo(target)) {
                throw new IOException("cannot move download to " + target);
            }
            deliverSuccess(listener, target);
        } catch (final Exception e) {
            ZALog.e(TAG, "download " + url + " failed: " + e);
            part.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        } finally {
            // Runs on every path, including the early cancel return.
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliverSuccess(final DownloadListener listener, final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(file.getPath());
            }
        });
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                ZALog.e(TAG, "close failed: " + e);
            }
        }
    }

    public interface DownloadListener {
        void onSuccess(String filePath);

        void onProgress(int progress);

        void onError(Exception e);

        void onCancelled();
    }
}
