/*
 * Declares three goWebView overloads that a page script can call to open a URL, optionally with a
 * title and a noTitle string, under the bridge name "iHealthBridge".
 */
package com.dallelix.insurance.webview;

import android.webkit.JavascriptInterface;

public abstract class ZAIZuiFuLiJsInterface {

    String name="iHealthBridge";

    public ZAIZuiFuLiJsInterface() {
    }

    public String getName() {
       return name;
    }

    @JavascriptInterface
    public abstract void goWebView(String url);

    @JavascriptInterface
    public abstract void goWebView(String url,String title);

    @JavascriptInterface
    public abstract void goWebView(String url,String title,String noTitle);

}
