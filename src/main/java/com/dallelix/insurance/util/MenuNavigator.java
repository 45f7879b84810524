/*
 * Turns a tap on a menu entry into navigation. handleMenuEntry first drops entries lacking a
 * context, target or action, converts the target's JSON params into a Bundle of strings, then
 * branches on the entry type. Native entries start an activity, either the all-features screen for
 * the fixed action or an implicit intent resolved inside this app. Web entries open the action as
 * a URL through WebViewRouter, titled with the button name. Redirect entries pass the action and
 * the same Bundle to HQAppManager's module routing.
 */
package com.dallelix.insurance.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.activity.AllFeatureActivity;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import org.json.JSONObject;

import java.util.Iterator;

import kotlin.Pair;

/**
 * Carries out a tap on a menu button (home grid, all-features page) according to its targetType:
 * native opens an app screen, web opens the target page in the web view, redirect hands the
 * action to the modules' page routing.
 */
public class MenuNavigator {

    private static final String TAG = "MenuNavigator";
    public static final String ACTION_ALL_FEATURES = "all_features";

    public static void handleMenuEntry(Context context, MenuEntry entry) {
        if (context == null || entry == null || entry.target == null
                || StringUtils.isEmpty(entry.target.action)) {
            ZALog.d(TAG, "menu entry without target");
            return;
        }
        String action = entry.target.action;
        // Params are built once, before branching, and are used only by the native and redirect
        // paths; the web path ignores them.
        Bundle params = toBundle(entry.target.getParams());
        if (entry.isNative()) {
            Intent intent;
            if (ACTION_ALL_FEATURES.equals(action)) {
                intent = new Intent(context, AllFeatureActivity.class);
            } else {
                // Any action other than the all-features one is an intent action string; limiting
                // the intent to this package means only this app's own activities can answer it.
                intent = new Intent(action);
                intent.setPackage(context.getPackageName());
            }
            intent.putExtras(params);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (entry.isWebview()) {
            // A relative target is a page of the app's web site.
            String url = action.startsWith("http") ? action : AppConfig.getWebUrl() + action;
            WebViewRouter.instance.openUrl(context, url, new Pair<String, String>("webview_title", entry.menuBtnName));
        } else if (entry.isRedirect()) {
            // Module routing needs an Activity, so with any other context a redirect entry does
            // nothing and logs nothing.
            if (context instanceof Activity) {
                HQAppManager.instance.routeModulePage((Activity) context, action, params, null);
            }
        } else {
            ZALog.d(TAG, "unknown target type " + entry.targetType);
        }
    }

    /**
     * Every value is stored with optString, so numbers and booleans arrive in the Bundle as their
     * text form, e.g. 3 becomes "3".
     */
    private static Bundle toBundle(JSONObject params) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, params.optString(key));
        }
        return bundle;
    }
}
