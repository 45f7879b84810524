package com.za.log;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.za.monitor.ViewPath;
import com.za.res.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件采集工具
 */
public class EventUtil {
    /**
     * Selects the test server instead of the production one.
     */
    public static boolean isTestEnvironment = false;
    /**
     * Visual (point selection) mode.
     */
    public static boolean isRecording = false;
    /**
     * App state: 1 foreground, 2 background, 0 before the first change.
     */
    public static int appState = 0;

    /**
     * Path from the window root down to the view. Each level is the class name and the index that
     * HookManager stored as a tag, or the position in the parent when no tag is set.
     */
    public static ViewPath getViewPath(View view) {
        if (view == null) {
            return null;
        }
        ViewPath path = new ViewPath();
        View current = view;
        while (current != null) {
            path.addParent(current.getClass().getSimpleName(), indexOf(current));
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return path;
    }

    /**
     * Drops the levels above the activity content (decor view and action bar containers), so the
     * path no longer depends on the window style.
     */
    public static String filterViewPath(String path) {
        if (StringUtils.isBlank(path)) {
            return path;
        }
        int content = path.indexOf("/ContentFrameLayout[");
        if (content < 0) {
            content = path.indexOf("/FrameLayout[");
        }
        return content > 0 ? path.substring(content) : path;
    }

    public static JSONObject viewToJson(View view) {
        if (view == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("class", view.getClass().getName());
            json.put("index", indexOf(view));
            if (view.getId() != View.NO_ID) {
                try {
                    json.put("id", view.getResources().getResourceEntryName(view.getId()));
                } catch (Exception e) {
                    json.put("id", view.getId());
                }
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null) {
                    json.put("text", text.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    private static int indexOf(View view) {
        Object tag = view.getTag(ResourceIds.ColorIds.second);
        if (tag instanceof Integer) {
            return (Integer) tag;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            return ((ViewGroup) parent).indexOfChild(view);
        }
        return 0;
    }
}
