/*
 * Gathers one session's performance records (page-load entries, network entries and at most one
 * crash report) along with device, session and app identifiers, and turns them into one JSON
 * object with arrays under UILoad, NET and Custom. addPage appends pages one at a time and counts
 * them, so isFull can signal a batch of 30. merge folds another instance's records into this one,
 * and reset drops the records. The lists are created lazily and set back to null by reset, so each
 * path that touches them checks for null first.
 */
package com.za.monitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.za.log.Logger;

/**
 * 性能数据
 */

public class AppPerData {

    private String deviceId = null;
    private String sessionId = null;
    private String appKey = null;
    private String deviceModel = null;
    /**
     * Counts addPage calls since the last reset. Pages brought in by merge do not raise it, so
     * isFull tracks only pages added here.
     */
    private int total = 0;

    public CrashReport crashData = null;
    private List<PageData> pageList = null;
    private List<NetData> netList = null;

    public AppPerData() {
        pageList = new ArrayList<PageData>();
        netList = new ArrayList<NetData>();
    }

    /**
     * Leaves both lists null; addPage and merge create them on first use.
     */
    public AppPerData(String deviceId, String sessionId, String appKey, String deviceModel) {
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.appKey = appKey;
        this.deviceModel = deviceModel;
    }

    public void addPage(PageData pageData) {
        if (pageList == null) {
            pageList = new ArrayList<PageData>();
        }
        pageList.add(pageData);
        total = total + 1;
        Logger.debug("AppPerInfo", "pageList:" + pageList.size() + " --- " + total);
    }

    /**
     * True once 30 pages have been added since reset: a total of 29 gives false, and 30 or more
     * gives true.
     */
    public boolean isFull() {
        return this.total >= 30;
    }


    /**
     * Returns null if a JSONException is thrown. Under org.json's put rules, a null array removes
     * its key. So an instance with no pages, no network entries and no crash yields only the four
     * identifier keys.
     */
    public JSONObject toJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("deviceId", deviceId);
            object.put("sessionId", sessionId);
            object.put("appKey", appKey);
            object.put("deviceModel", deviceModel);
            object.put("UILoad", this.pagesToJson());
            object.put("NET", this.netToJson());
            object.put("Custom", this.crashToJson());
        } catch (JSONException e) {
            object = null;
            e.printStackTrace();
        }
        return object;
    }

    /**
     * An empty list returns null just as a missing one does, so its key is left out of the output
     * rather than holding an empty array.
     */
    private JSONArray pagesToJson() {
        if (pageList == null) return null;
        int lenght = pageList.size();
        JSONArray array = null;
        if (lenght > 0) {
            array = new JSONArray();
            PageData page;
            for (int i = 0; i < lenght; i++) {
                page = pageList.get(i);
                array.put(page.toJson());
            }
        }
        return array;
    }

    private JSONArray netToJson() {
        if (netList == null) return null;
        int lenght = netList.size();
        JSONArray array = null;
        if (lenght > 0) {
            array = new JSONArray();
            NetData data;
            for (int i = 0; i < lenght; i++) {
                data = netList.get(i);
                array.put(data.toJson());
            }
        }
        return array;
    }

    /**
     * Wraps the single crash report in a one-element array, so Custom has the same array shape as
     * the other sections.
     */
    private JSONArray crashToJson() {
        if (crashData == null) return null;
        JSONArray array = new JSONArray();
        array.put(crashData.toJson());
        return array;
    }


    /**
     * Copies the other instance's identifiers over these even when they are null. Its page and
     * network entries are appended by reference after the existing ones. crashData is replaced
     * only when the other has one, and the source is left unchanged.
     */
    public void merge(AppPerData data) {
        if (null == data) {
            Logger.info("AppPerInfo", "null == data");
            return;
        }
        Logger.debug("AppPerInfo", data.toString());

        this.deviceId = data.deviceId;
        this.sessionId = data.sessionId;
        this.appKey = data.appKey;
        this.deviceModel = data.deviceModel;

        try {
            if (data.pageList != null) {
                if (this.pageList == null) {
                    this.pageList = new ArrayList<PageData>();
                }
                int length = data.pageList.size();
                for (int i = 0; i < length; i++) {
                    this.pageList.add(data.pageList.get(i));
                }
            }

            if (data.netList != null) {
                if (this.netList == null) {
                    this.netList = new ArrayList<NetData>();
                }
                int length = data.netList.size();
                for (int i = 0; i < length; i++) {
                    this.netList.add(data.netList.get(i));
                }
            }

            if (data.crashData != null) {
                this.crashData = data.crashData;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the records and the count but keeps the identifiers; the next addPage or merge
     * recreates the lists.
     */
    public void reset() {
        this.total = 0;
        if (this.pageList != null) {
            this.pageList.clear();
            this.pageList = null;
        }

        if (this.netList != null) {
            this.netList.clear();
            this.netList = null;
        }

        if (this.crashData != null) {
            this.crashData = null;
        }
    }

    @Override
    public String toString() {
        return "AppPerData{" +
                "deviceId='" + deviceId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", total=" + total +
                ", crashData=" + crashData +
                ", pageList=" + pageList +
                ", netList=" + netList +
                '}';
    }
}
