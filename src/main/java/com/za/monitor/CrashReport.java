/*
 * Carries a crash's name, description and time. toJson builds a new JSONObject on each call, keeps
 * it in the public json field and returns it even when a put fails; toString leaves out logtime.
 */
package com.za.monitor;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReport {
    public String name;
    public String description;
    public long logtime;

    public JSONObject json;

    @Override
    public String toString() {
        return "CrashReport{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    public JSONObject toJson() {
        json = new JSONObject();

        try {
            json.put("name", name);
            json.put("description", description);
            json.put("logtime", logtime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
