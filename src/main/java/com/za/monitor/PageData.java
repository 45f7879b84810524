/*
 * Records one page display for the UILoad array. init fills the record and reads the IP and
 * network type from EventManager at the moment it runs. toJson writes every field into a new
 * object kept in json, or returns null when a put fails.
 */
package com.za.monitor;

import org.json.JSONException;
import org.json.JSONObject;

import com.za.event.EventManager;

public class PageData {
    /**
     * Numeric fields start at -1 and strings at null. A page serialized without init carries these
     * values, and its null strings are dropped from the output.
     */
    private float appear = -1;
    private String className = null;
    private String error = null;
    private String ip = null;
    private float load = -1;
    private long logtime = -1;
    private long memory = -1;
    private String netStatus = null;
    private int success = -1;
    private int type = -1;
    private String url = null;

    public JSONObject json = null;

    /**
     * Sets fixed defaults for an ordinary display: empty error, zero load, success 1, type 0 and
     * an empty URL. appear, memory and logtime are taken as given.
     */
    public void init(float appear, String className, long logtime, long memory) {
        this.appear = appear;
        this.className = className;
        this.memory = memory;
        this.error = "";
        this.ip = EventManager.getInstance().getIp();
        this.load = 0;
        this.logtime = logtime;
        this.netStatus = EventManager.getInstance().getNetworkType();
        this.success = 1;
        this.type = 0;
        this.url = "";
    }

    public JSONObject toJson() {
        json = new JSONObject();
        try {
            json.put("appear", appear);
            json.put("className", className);
            json.put("error", error);
            json.put("ip", ip);
            json.put("load", load);
            json.put("logtime", logtime);
            json.put("memory", memory);
            json.put("netStatus", netStatus);
            json.put("success", success);
            json.put("type", type);
            json.put("url", url);
        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }
        return json;
    }
}
