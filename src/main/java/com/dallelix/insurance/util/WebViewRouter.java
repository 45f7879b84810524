package com.dallelix.insurance.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;

import java.io.Serializable;

import kotlin.Pair;

/**
 * Opens pages in the in-app web view (WebViewActivity). The page URL travels as extra "url"; each
 * Pair becomes one more extra (WebViewFragment reads "webview_title", "webtype", "showclose").
 */
public class WebViewRouter {

    public static final String KEY_URL = "url";

    public static final WebViewRouter instance = new WebViewRouter();

    private WebViewRouter() {
    }

    /**
     * Opens url in a new WebViewActivity.
     */
    public void openUrl(Context context, String url, Pair<String, ?>... extras) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        putExtras(intent, extras);
        launch(context, intent);
    }

    /**
     * Starts the activity registered for action inside this app, with the given intent flags. A
     * non-null url is put as extra "url".
     */
    public void start(Context context, String action, int flags, String url, Pair<String, ?>... extras) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.addFlags(flags);
        if (url != null) {
            intent.putExtra(KEY_URL, url);
        }
        putExtras(intent, extras);
        launch(context, intent);
    }

    private static void launch(Context context, Intent intent) {
        // Outside an activity (application context, push) a new task is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void putExtras(Intent intent, Pair<String, ?>[] extras) {
        if (extras == null) {
            return;
        }
        for (Pair<String, ?> extra : extras) {
            if (extra == null) {
                continue;
            }
            String key = extra.getFirst();
            Object value = extra.getSecond();
            if (value == null) {
                intent.putExtra(key, (String) null);
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Bundle) {
                intent.putExtra(key, (Bundle) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
    }
}
