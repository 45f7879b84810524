/*
 * Sends VisualData objects as JSON in HTTP POST bodies to a configuration server and reads the
 * replies. One shared instance holds the server base, a Gson converter and a single background
 * thread. queryVisualData runs on the caller's thread, returns the parsed reply or null, and
 * updates valid. saveVisualData queues its request on the background thread and only logs the
 * reply. Both build connections through openConnection and read bodies through readStream.
 */
package com.za.monitor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.za.log.EventUtil;
import com.za.log.Logger;

public class VisualDataRepository {

    /**
     * volatile, so a thread that skips the lock in getInstance sees a fully constructed instance.
     */
    private static volatile VisualDataRepository instance;
    /**
     * Static but set only in the constructor, which runs once. The environment flag is therefore
     * read a single time, when the instance is first created.
     */
    private static String baseUrl;
    /**
     * One worker thread, so queued saves run one at a time in the order they were submitted.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Written by queryVisualData from the reply code, and left unchanged when the request fails or
     * the status is not 200.
     */
    boolean valid = false;

    private Gson gson = new Gson();

    private VisualDataRepository() {
        if(!EventUtil.isTestEnvironment){
            baseUrl="https://prod.example/";
        }else{
            baseUrl="http://staging.example/";
        }
        Logger.info("VisualDataRepository", "SERVER:"+baseUrl);
    }

    public static VisualDataRepository getInstance() {
        if (instance == null) {
            synchronized (VisualDataRepository.class) {
                if (instance == null) {
                    instance = new VisualDataRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread on network I/O. A non-200 status or any exception leaves the
     * result null; exceptions are printed, not thrown.
     */
    public VisualData queryVisualData(String name, String type, String key, String extra) {
        VisualData visualData = new VisualData(name, type, key, extra);
        HttpURLConnection conn = null;
        OutputStream output = null;
        VisualData result = null;
        Logger.info("VisualDataRepository", "queryVisualData~");
        String jsonStr = gson.toJson(visualData);
        Logger.info("VisualDataRepository", "jsonStr:" + jsonStr);
        try {
            conn = openConnection(baseUrl + "manager/queryVisualConf");
            output = conn.getOutputStream();
            output.write(jsonStr.getBytes("UTF-8"));
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                String response = readStream(input);
                // The anonymous TypeToken subclass keeps the generic type Result<VisualData> at
                // run time, so Gson can fill the field under key a with a VisualData.
                result = ((Result<VisualData>) gson.fromJson(response, new TypeToken<Result<VisualData>>() {
                }.getType())).getData();
                // A reply code of "-1" marks the configuration invalid. Any other code, null
                // included, marks it valid.
                if ("-1".equals(result.getCode())) {
                    valid = false;
                } else {
                    valid = true;
                }
            } else {
                result = null;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns at once. The JSON is built on the calling thread from the object's current state,
     * and the POST runs later on the executor.
     */
    public void saveVisualData(final VisualData visualData) {
        Logger.info("VisualDataRepository", "saveVisualData~");

        final String jsonStr = gson.toJson(visualData);
        Logger.info("VisualDataRepository", "jsonStr:" + jsonStr);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                OutputStream output = null;
                try {
                    conn = openConnection(baseUrl + "manager/appvisualconf");
                    output = conn.getOutputStream();
                    output.write(jsonStr.getBytes("UTF-8"));
                    // Closing the stream here ends the request body before the status is read.
                    output.close();

                    int code = conn.getResponseCode();
                    Logger.info("VisualDataRepository", "code:" + code);
                    if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                        InputStream input = conn.getInputStream();
                        String response = readStream(input);
                        Logger.info("VisualDataRepository", response);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The async flag is not read; every call queues the save on the background executor.
     */
    public void saveVisualDataAsync(final VisualData visualData, final boolean async) {
        saveVisualData(visualData);
    }

    /**
     * Sets up a POST with a UTF-8 JSON body and a 5000 ms connect timeout. Output is enabled so
     * callers can use getOutputStream to write the body.
     */
    private HttpURLConnection openConnection(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(5000);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        return conn;
    }

    /**
     * Reads the whole body in 1024-byte chunks until end of stream, then closes the stream. The
     * bytes are decoded with the platform default charset.
     */
    private String readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        inStream.close();
        String data = outSteam.toString();
        outSteam.close();
        return data;
    }
}
