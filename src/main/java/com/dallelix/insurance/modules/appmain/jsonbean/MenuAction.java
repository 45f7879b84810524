/*
 * An action name plus its parameters, kept as a JSON string and parsed on demand.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import android.text.TextUtils;

import com.dallelix.insurance.modulebase.DataBaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuAction extends DataBaseItem {

    public String action;
    public String params;

    public JSONObject getParams() {
        // Empty, null or malformed params all yield an empty JSONObject, so callers never get
        // null; each call builds a new object.
        if (TextUtils.isEmpty(params)) {
            return new JSONObject();
        } else {
            JSONObject obj;
            try {
                obj = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();
                obj = new JSONObject();
            }
            return obj;
        }
    }

    public MenuAction() {
    }

    public MenuAction(MenuAction menuAction) {
        // A null source leaves both fields null.
        if (menuAction != null) {
            this.action = menuAction.action;
            this.params = menuAction.params;
        }
    }
}
