/*
 * Keeps an estimate of server time. setServerTime records a server timestamp together with the
 * device's elapsed-realtime clock, and now adds the time elapsed since then. Until setServerTime
 * is called, now returns the device clock.
 */
package com.minofen.appbasemodule.utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取和管理服务器时间
 */

public class ServerTime {

    private static ServerTime instance;
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    private long serverTimeMillis = -1L;
    private long elapsedAtSync = -1L;
    private String extraInfo = "";
    private Map<String, String> extraParams = new HashMap();
    boolean initialized = false;

    private ServerTime() {
    }

    public static ServerTime getInstance() {
        if (instance == null) {
            instance = new ServerTime();
        }

        return instance;
    }

    public Date now() {
        Date date = new Date();
        if (this.isSynced()) {
            // elapsedRealtime is monotonic, so changing the device clock doesn't shift the result.
            // For example, synced at 1,000,000 with elapsed 5,000, a later elapsed of 8,000 gives
            // 1,003,000.
            long elapsedSinceSync = SystemClock.elapsedRealtime() - this.elapsedAtSync;
            long serverNowMillis = this.serverTimeMillis + elapsedSinceSync;
            date.setTime(serverNowMillis);
        }

        return date;
    }

    public boolean isSynced() {
        // -1 marks "never synced", so setServerTime(-1) also reads as unsynced.
        return this.serverTimeMillis != -1L;
    }

    public void setServerTime(long millis) {
        this.serverTimeMillis = millis;
        this.elapsedAtSync = SystemClock.elapsedRealtime();
    }
}
