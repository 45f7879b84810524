/*
 * Collects analytics events as JSON objects in one queue of a singleton: page durations, app
 * launch and background or foreground changes, clicks and H5 events. Every event gets its kind,
 * time and network status. When the queue reaches 20 events, or the app goes to the background,
 * flush swaps the queue out and posts it with session and device fields. Page load times take a
 * separate path into AppPerData and are posted as performance data once it reports full. init must
 * run first, because flush sends nothing while the context is null.
 */
package com.za.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.minofen.appbasemodule.storage.prefs.PreferenceStore;
import com.valvatec.HookManager;
import com.za.log.EventUtil;
import com.za.log.FileLogger;
import com.za.log.HttpUtil;
import com.za.log.Logger;
import com.za.monitor.AppPerData;
import com.za.monitor.PageData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 埋点事件管理：页面、应用前后台、点击和 H5 事件，攒够一批后上报
 */
public class EventManager {
    private static final String TAG = "EventManager";
    private static final int BATCH_SIZE = 20;
    /**
     * Created lazily inside getInstance, which holds the class lock.
     */
    private static EventManager instance;

    private Context context;
    private String appKey;
    private String channel;
    /**
     * One random id for each process, sent with every event batch and every performance upload.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Keyed by fragment class name, so two fragments of the same class share one entry and a
     * second start overwrites the first time.
     */
    private final Map<String, Long> pageStarts = new HashMap<String, Long>();
    /**
     * Not final: flush replaces the array rather than clearing it, and every access holds the lock
     * on this.
     */
    private JSONArray events = new JSONArray();
    private final AppPerData perData = new AppPerData();

    private EventManager() {
    }

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public void init(Context context, String appKey, String channel, boolean debug) {
        // The application context is kept, so an activity passed in is not held.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.channel = channel;
        Logger.setEnabled(debug);
        FileLogger.enabled = debug;
        HttpUtil.init(this.context);
        // page timing, clicks and foreground/background come through the hooked instrumentation
        try {
            // A failing hook is printed and ignored; init still goes on to record the launch.
            HookManager.getInstance().hookInstrumentation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The launch event (state 1) is only queued; it goes out with the next batch.
        uploadAutoPointApp(1);
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context == null ? null : context.getPackageName();
    }

    public void pageStart(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        synchronized (pageStarts) {
            pageStarts.put(pageName(fragment), System.currentTimeMillis());
        }
    }

    /**
     * Records the time the fragment was shown; an end without a start is ignored.
     */
    public void pageEnd(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        String name = pageName(fragment);
        Long start;
        synchronized (pageStarts) {
            // Removing the entry means a second end with no new start finds nothing and is
            // dropped.
            start = pageStarts.remove(name);
        }
        if (start == null) {
            return;
        }
        JSONObject event = newEvent("page");
        try {
            event.put("pageId", name);
            // Duration in milliseconds since pageStart.
            event.put("duration", System.currentTimeMillis() - start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEvent(event);
    }

    /**
     * Page load time, collected as performance data and sent once 30 pages are gathered.
     */
    public void setActivityData(long duration, String pageId) {
        PageData page = new PageData();
        Runtime runtime = Runtime.getRuntime();
        // Memory in use is total heap minus free heap, in bytes.
        page.init(duration, pageId, System.currentTimeMillis(), runtime.totalMemory() - runtime.freeMemory());
        JSONObject json = page.toJson();
        if (json != null) {
            FileLogger.writePerformanceLog(TAG, json.toString());
        }
        // Add, full check and reset happen under one lock, so two callers cannot send the same
        // pages twice.
        synchronized (perData) {
            perData.addPage(page);
            if (perData.isFull()) {
                AppPerData data = new AppPerData(getDeviceId(), sessionId, appKey, Build.MODEL);
                // The pages are copied into a new object before the reset, so the upload keeps
                // them while perData starts empty again.
                data.merge(perData);
                perData.reset();
                JSONObject body = data.toJson();
                if (body != null) {
                    HttpUtil.post(serverUrl() + "manager/uploadPerformance", body.toString());
                }
            }
        }
    }

    public void uploadAutoPointPage(String pageId, int duration, int type, String label) {
        JSONObject event = newEvent("activity");
        try {
            event.put("pageId", pageId);
            event.put("duration", duration);
            event.put("type", type);
            event.put("label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEvent(event);
    }

    /**
     * state 1 = launch, 2 = to background, 3 = back to foreground. Going to the background sends
     * what is queued.
     */
    public void uploadAutoPointApp(int state) {
        JSONObject event = newEvent("app");
        try {
            event.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEvent(event);
        if (state == 2) {
            flush();
        }
    }

    public void uploadAutoPointEvent(int type, String path, String value) {
        JSONObject event = newEvent("click");
        try {
            event.put("type", type);
            event.put("path", path);
            event.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEvent(event);
    }

    public void uploadAutoPointH5(int type, String url) {
        JSONObject event = newEvent("h5");
        try {
            event.put("type", type);
            event.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEvent(event);
    }

    /**
     * Local IPv4 address of the first active interface, or null.
     */
    public String getIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null, which ends the walk with a null result.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Loopback and IPv6 addresses are skipped; the first remaining IPv4 address,
                    // in interface order, is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "WIFI", "MOBILE", another connection's type name, or "NONE".
     */
    public String getNetworkType() {
        if (context == null) {
            return "NONE";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // For example, a Wi-Fi connection reports "WIFI".
            return info.getTypeName().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "NONE";
        }
    }

    private String pageName(Fragment fragment) {
        return fragment.getClass().getName();
    }

    private JSONObject newEvent(String kind) {
        JSONObject event = new JSONObject();
        try {
            event.put("kind", kind);
            event.put("logtime", System.currentTimeMillis());
            // The network status is read when each event is created, not when it is sent.
            event.put("netStatus", getNetworkType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }

    private void addEvent(JSONObject event) {
        Logger.debug(TAG, "event:" + event);
        boolean full;
        synchronized (this) {
            events.put(event);
            // Example: the 20th queued event sets full; the post happens after the lock is
            // released.
            full = events.length() >= BATCH_SIZE;
        }
        if (full) {
            flush();
        }
    }

    /**
     * Sends the queued events as one batch. Nothing is sent before init.
     */
    private void flush() {
        // Before init, events keep piling up past 20; they are all sent by the first flush after
        // init.
        if (context == null) {
            return;
        }
        JSONArray batch;
        synchronized (this) {
            if (events.length() == 0) {
                return;
            }
            // Swapping under the lock sends each event once; events added during the post go into
            // the new array.
            batch = events;
            events = new JSONArray();
        }
        JSONObject body = new JSONObject();
        try {
            body.put("appKey", appKey);
            body.put("channel", channel);
            body.put("sessionId", sessionId);
            body.put("deviceId", getDeviceId());
            body.put("deviceModel", Build.MODEL);
            body.put("os", "Android");
            body.put("osVersion", Build.VERSION.RELEASE);
            body.put("packageName", getPackageName());
            body.put("ip", getIp());
            body.put("events", batch);
        } catch (JSONException e) {
            e.printStackTrace();
            // The batch has already been swapped out, so an error here drops it.
            return;
        }
        HttpUtil.post(serverUrl() + "manager/uploadEvent", body.toString());
    }

    private String getDeviceId() {
        try {
            // Returns the ANDROID_ID setting, or null if reading it fails.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The setting "za_server_url" when saved, else the same hosts as VisualDataRepository.
     */
    private String serverUrl() {
        // A saved setting wins. Otherwise isTestEnvironment picks the host, and since it is read
        // on every call, a change applies to the next upload.
        return PreferenceStore.getString("za_server_url",
                EventUtil.isTestEnvironment ? "http://staging.example/" : "https://prod.example/");
    }
}
