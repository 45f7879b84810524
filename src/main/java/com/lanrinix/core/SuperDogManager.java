/*
 * Single entry point that wires up crash capture, logcat recording and performance monitoring
 * under one storage directory. The eagerly created instance defaults that directory to LanriNix on
 * external storage. init takes effect once: it may move the directory under a caller-given path,
 * creates it, sets up CrashHandler and starts LogCatManager there. checkCrashes and
 * startPerformanceMonitor depend on state that init sets. buildDeviceInfo supplies the header text
 * used in crash reports and logcat files.
 */
package com.lanrinix.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.lanrinix.perf.PerformanceMonitor;

import java.io.File;

public final class SuperDogManager {
    Context context;
    CrashHandler crashHandler;
    public  interface  ResultCallback{
        void onResult(String result);

    }
    ResultCallback callback;
    boolean initialized = false;


    StorageConfig config = new StorageConfig();
    /**
     * Forwards to the crash handler only when it already exists, that is, after init.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
        if (crashHandler != null) {
            crashHandler.setCallback(callback);
        }
    }
    public void checkCrashes(Activity activity){
        // Before init there is no crash handler, so nothing happens. Any exception from the scan
        // is printed and dropped.
        if (!initialized) return;
        try{crashHandler.checkPendingCrashes(activity);}
        catch (Exception e) {e.printStackTrace();}
    }

    public static StorageConfig createConfig() {
        return new StorageConfig();
    }

    public void init(Context context, StorageConfig config) {
        // Later calls return at once, so the first context and config win.
        if (initialized) return;
        initialized = true;
        if (config != null) {
            // A null or empty path keeps the default; otherwise LanriNix is appended, so base
            // becomes base/LanriNix.
            if (config.path != null && config.path.length() > 0) {
                this.config.path = config.path + File.separator + "LanriNix";
            }
        }

        this.context = context.getApplicationContext();

        File storageDirFile = new File(this.config.path);
        if (!storageDirFile.exists()) {
            storageDirFile.mkdirs();
        }

        crashHandler = new CrashHandler();
        crashHandler.init(this.context, this.config.path);

        //StartLogCat
        LogCatManager.getInstance().init(this.config.path, this.context);
        LogCatManager.getInstance().startLogCat();

    }
    public void startPerformanceMonitor(){
        PerformanceMonitor.instance.start(this.context, config.path);
    }

    private String getStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
    public static String buildDeviceInfo(Context context){
        String deviceInfo = "";
        deviceInfo += "厂商: " + Build.MANUFACTURER + "\n";
        deviceInfo += "品牌: " + Build.MODEL + "\n";
        deviceInfo += "系统版本: " + Build.VERSION.RELEASE + "\n";
        deviceInfo += "App版本: " + getAppVersion(context) + "\n";
        return deviceInfo;
    }

    public static String getAppVersion(Context context){
        // Returned if the package lookup throws; a null versionName becomes the text "null".
        String versionName = "1.0";
        try {
            versionName = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        }catch (Exception e){e.printStackTrace();}
        return versionName;
    }

    private SuperDogManager() {
        config.path = getStoragePath() + File.separator + "LanriNix";
        initialized = false;
    }

    public static final SuperDogManager instance = new SuperDogManager();
}
