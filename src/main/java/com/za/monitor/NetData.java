/*
 * Holds one network request's timings, status, error details and signal readings, and turns them
 * into a JSON object for the NET array. toJson builds a new object on each call and keeps it in
 * json. If a put fails, it sets json to null and returns null, so a caller placing the result in
 * an array gets a null entry.
 */
package com.za.monitor;

import org.json.JSONException;
import org.json.JSONObject;

import com.za.event.EventManager;

public class NetData {
    /**
     * Stays at -1 until assigned, and toJson writes that value unchanged.
     */
    public long logtime = -1L;

    private String url;
    private String host;
    private String method;
    private String errorDes;
    private long reqTime;
    private long resTime;
    private int resCode;
    private String message;
    private String ip;
    private String path;
    private String netStatus;
    private int errorCode;
    private String os;
    private String packageName;

    private long urlReceiveTime;
    private int wifiSignal;
    private int cellularSignal;

    private JSONObject json = null;

    /**
     * os and packageName come from a fixed "Android" and EventManager's package name, not from the
     * fields of the same names. message and path are not written at all. String fields that are
     * still null are dropped, because org.json's put removes a key given null.
     */
    public JSONObject toJson() {

        json = new JSONObject();

        try {
            json.put("host", host);
            json.put("logtime", logtime);
            json.put("method", method);
            json.put("reqTime", reqTime);
            json.put("resCode", resCode);
            json.put("resTime", resTime);
            json.put("url", url);
            json.put("ip", ip);
            json.put("errorDes", errorDes);
            json.put("errorCode", errorCode);
            json.put("netStatus", netStatus);

            json.put("urlReceiveTime", urlReceiveTime);
            json.put("wifiSignal", wifiSignal);
            json.put("cellularSignal", cellularSignal);

            json.put("os", "Android");
            json.put("packageName", EventManager.getInstance().getPackageName());

        } catch (JSONException e) {
            json = null;
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Shows the os and packageName fields and the last json built, which can differ from what
     * toJson writes.
     */
    @Override
    public String toString() {
        return "NetData{" +
                "logtime=" + logtime +
                ", url='" + url + '\'' +
                ", host='" + host + '\'' +
                ", method='" + method + '\'' +
                ", errorDes='" + errorDes + '\'' +
                ", reqTime=" + reqTime +
                ", resTime=" + resTime +
                ", resCode=" + resCode +
                ", message='" + message + '\'' +
                ", ip='" + ip + '\'' +
                ", path='" + path + '\'' +
                ", netStatus='" + netStatus + '\'' +
                ", errorCode=" + errorCode +
                ", os='" + os + '\'' +
                ", packageName='" + packageName + '\'' +
                ", urlReceiveTime=" + urlReceiveTime +
                ", wifiSignal=" + wifiSignal +
                ", cellularSignal=" + cellularSignal +
                ", object=" + json +
                '}';
    }
}
