/*
 * Handles the SDK WebView's chrome events. Page progress goes to ZAWebView's loading indicator,
 * new windows get JavaScript enabled, script dialogs get the default handling and console output
 * goes to the log.
 */
package com.dallelix.insurance.webview;

import android.os.Message;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class ZAWebChromeClient extends WebChromeClient {

    private static final String TAG = ZAWebviewClient.class.getSimpleName();

    @Override
    public void onProgressChanged(WebView webview, int newProgress) {
        // Other WebView types get no progress updates, because only ZAWebView has
        // updateLoadingProgress.
        if (webview instanceof ZAWebView) {
            ((ZAWebView) webview).updateLoadingProgress(newProgress);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        // Turns on JavaScript and removes the searchBoxJavaBridge_ interface from the view before
        // the default window handling runs.
        view.getSettings().setJavaScriptEnabled(true);
        view.removeJavascriptInterface("searchBoxJavaBridge_");

        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }


    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsAlert(webView, url, message, jsResult);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsConfirm(webView, url, message, jsResult);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled, so only its text reaches the log, at info
        // level.
        Log.i(TAG, "onConsoleMessage\t" + consoleMessage.message());
        return true;
    }
}
