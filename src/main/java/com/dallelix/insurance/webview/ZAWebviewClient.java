/*
 * Routes navigation and resource loading for the SDK's WebView. shouldOverrideUrlLoading hands
 * tel:, weixin:, mailto: and alipay links to other apps and lets other URLs load in the view,
 * except that a wx.tenpay.com page is reloaded with a Referer header when the recorded headers
 * lack one. shouldInterceptRequest writes each request's headers and URL into two volatile fields,
 * which that check reads, and then supplies no response. onPageFinished asks a ZAWebView for its
 * title and tells its state callback that loading ended.
 */
package com.dallelix.insurance.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.minofen.appbasemodule.utils.GsonUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.HashMap;
import java.util.Map;

public class ZAWebviewClient extends WebViewClient {

    private static final String TAG = ZAWebviewClient.class.getSimpleName();

    /**
     * Holds the headers of the last intercepted request, whatever resource it was for, and that
     * request's URL. The URL-loading check below reads them only for the URL being loaded.
     */
    private volatile Map header = null;
    private volatile String headerUrl = null;

    public ZAWebviewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i(TAG, "shouldOverrideUrlLoading\turl:" + url);
        // Each scheme branch returns true even when no app accepts the Intent, so the view never
        // tries to load these URLs itself, and the failure is dropped.
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        } else if (url.startsWith("weixin:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }

            return true;
        } else if (url.startsWith("mailto:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        } else if((url.startsWith("alipays:")||url.startsWith("alipay"))){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }else if(url.contains("wx.tenpay.com")){
            // The recorded headers are used only when they were captured for this exact URL;
            // otherwise they belong to another resource. Example: if the last intercepted request
            // was for an image, current is null and a new map is built.
            Map current = url.equals(headerUrl) ? header : null;
            if(current == null || !current.containsKey("Referer")){

                // the payment page needs the current page as Referer
                Map map = current == null ? new HashMap() : current;
                map.put("Referer", view.getOriginalUrl());
                // Loading again with the Referer and returning true replaces the original
                // navigation. If the matching headers already held a Referer, the branch falls
                // through to false and the view loads the URL unchanged.
                view.loadUrl(url, map);

                return true;
            }
        }
        return false;
    }

    private boolean isImageType(String type) {
        // Matches without regard to case, so "JPG" and "jpeg" give true and "webp" gives false.
        type = type.toLowerCase();
        return type.equals("png") || type.equals("jpg") || type.equals("jpeg") || type.equals("gif");
    }

    private WebResourceResponse handleLoadResource(WebView webView, String url) {
        Log.i(TAG, "handleLoadResource\turl:" + url);
        // Returning null lets the view fetch every resource itself; both shouldInterceptRequest
        // overloads end here.
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        ZALog.d(TAG, "shouldInterceptRequest old = " + url);

        return handleLoadResource(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Recorded before logging so that shouldOverrideUrlLoading can compare headerUrl with the
        // URL it receives. String.valueOf turns a null URL into "null".
        header = webResourceRequest.getRequestHeaders();
        headerUrl = String.valueOf(webResourceRequest.getUrl());

        Log.i(TAG, "shouldInterceptRequest\turl=" + webResourceRequest.getUrl() +
                "\tmethod=" + webResourceRequest.getMethod() + "\theader=" + GsonUtils.gson.toJson(header));
        String url = "";
        // Below Lollipop, url stays empty and handleLoadResource logs an empty URL.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            url = webResourceRequest.getUrl().toString();
        }
        return handleLoadResource(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        ZALog.d(TAG, "on page finished = " + SystemClock.elapsedRealtime() + "\turl:" + url);

        super.onPageFinished(webView, url);

        ZAWebView zaWebView = webView instanceof ZAWebView ? (ZAWebView) webView : null;
        // Title lookup and the finish callback run only for a ZAWebView. A ZAWebView without a
        // state callback skips only the callback.
        if (webView instanceof ZAWebView) {
            zaWebView.tryToGetWebviewTitle();
        }

        ZAWebView.webviewStateCallback callback = zaWebView == null ? null : zaWebView.getWebviewStateCallback();
        if (callback != null) {
            callback.pageLoadingFinish();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        ZALog.d(TAG, "onPageStarted = " + SystemClock.elapsedRealtime() + "\turl:" + url);
    }

    @Override
    public void onReceivedError(WebView webView, int errCode, String errMsg, String failingUrl) {
        // Only logs the error; no error page or callback follows.
        Log.i(TAG, "onReceivedError\terrorCode:" + errCode + "\tdescription:" + errMsg + "\tfailingUrl:" + failingUrl);
    }

}
