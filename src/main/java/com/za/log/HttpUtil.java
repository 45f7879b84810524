/*
 * Sends JSON POST requests one at a time on a background thread and keeps those that fail in a
 * bounded in-memory queue. saveUrlBuffer appends that queue to a file in the app's files
 * directory. init reads the file back, deletes it and posts each entry again, so an entry that
 * fails again returns to the queue. init must run first, because the file location comes from the
 * context it stores.
 */
package com.za.log;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 上报请求：失败的请求留在缓冲区，切到后台时写入文件，下次启动再发
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final String BUFFER_FILE = "za_url_buffer";
    /**
     * When a 201st entry is added, the oldest is dropped, so the queue never holds more than 200.
     */
    private static final int MAX_BUFFER = 200;
    /**
     * Pending requests, each stored as "url\tbody".
     */
    private static final LinkedList<String> urlBuffer = new LinkedList<String>();
    /**
     * A single thread means requests go out in the order they were posted, never in parallel, and
     * off the caller's thread.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static Context context;

    /**
     * Remembers the context for the buffer file and sends what an earlier run left in it.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        File file = bufferFile();
        if (!file.exists()) {
            return;
        }
        List<String> saved = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped; every other line is kept as a "url\tbody" entry.
                if (!StringUtils.isBlank(line)) {
                    saved.add(line);
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file is deleted even if reading stopped early. Entries that fail again are queued by
        // post and are written back on the next save.
        file.delete();
        for (String entry : saved) {
            int tab = entry.indexOf('\t');
            if (tab > 0) {
                post(entry.substring(0, tab), entry.substring(tab + 1));
            }
        }
    }

    /**
     * Queues a JSON POST. On failure the request is kept in the buffer.
     */
    public static void post(final String url, final String body) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!send(url, body)) {
                    // The lock is needed because saveUrlBuffer reads and clears the same list from
                    // another thread.
                    synchronized (urlBuffer) {
                        urlBuffer.addLast(url + "\t" + body);
                        if (urlBuffer.size() > MAX_BUFFER) {
                            urlBuffer.removeFirst();
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the requests that could not be sent to the buffer file and clears the buffer.
     */
    public static void saveUrlBuffer() {
        if (context == null) {
            return;
        }
        // The lock is held through the whole write, so an entry added by the executor cannot be
        // cleared without having been saved.
        synchronized (urlBuffer) {
            if (urlBuffer.isEmpty()) {
                return;
            }
            try {
                // The writer opens in append mode, so entries saved earlier and not yet reloaded
                // are kept.
                BufferedWriter writer = new BufferedWriter(new FileWriter(bufferFile(), true));
                for (String entry : urlBuffer) {
                    writer.append(entry).append("\n");
                }
                writer.close();
                // The queue is cleared only after close succeeds; if writing throws, the entries
                // stay in memory.
                urlBuffer.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This throws if init has not set context.
     */
    private static File bufferFile() {
        return new File(context.getFilesDir(), BUFFER_FILE);
    }

    private static boolean send(String urlStr, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream output = conn.getOutputStream();
            output.write(body.getBytes("UTF-8"));
            output.close();
            int code = conn.getResponseCode();
            Logger.info(TAG, "code:" + code);
            // Only 200 counts as success; any other code, such as 201 or 204, returns false, and
            // the caller queues the request.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                input.close();
                // The response bytes are read and discarded; only the request body is logged on
                // success.
                FileLogger.writeStatisticsLog(TAG, body);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }
}
