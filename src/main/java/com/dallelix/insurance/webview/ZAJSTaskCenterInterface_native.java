/*
 * Declares four task-center operations that each take one json string, returns the fixed name
 * "ZAJSTaskCenterInterface_native", and marks no method @JavascriptInterface.
 */
package com.dallelix.insurance.webview;

public abstract class ZAJSTaskCenterInterface_native {


    public ZAJSTaskCenterInterface_native() {
    }

    public String getName() {
       return name;
    }

    String name="ZAJSTaskCenterInterface_native";

    public abstract void takeTaskAward(String json);

    public abstract void invokeCallback(String json);

    public abstract void changeMissionAward(String json);

    public abstract void gotoTaskEntry(String json);
}
