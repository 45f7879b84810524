/*
 * Records the clickable views of each activity class once per process, for back-end event
 * configuration. init posts a walk onto the content view's message queue. collect then goes
 * depth-first through the tree and turns each clickable view into a VisualData, named by the page,
 * keyed by the filtered view path and holding the view's JSON. Each VisualData is handed to
 * VisualDataRepository.
 */
package com.za.visual2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.za.log.EventUtil;
import com.za.log.Logger;
import com.za.monitor.ViewPath;
import com.za.monitor.VisualData;
import com.za.monitor.VisualDataRepository;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 可视化采集：录制模式下把页面中可点击控件的路径上报，供后台配置埋点
 */
public class VisualManager {
    private static final String TAG = "VisualManager";
    private static VisualManager instance;
    /**
     * Pages already sent in this process; each page is sent once.
     */
    private final Set<String> sentPages = new HashSet<String>();

    public static synchronized VisualManager getInstance() {
        if (instance == null) {
            instance = new VisualManager();
        }
        return instance;
    }

    public void init(final Activity activity) {
        if (activity == null) {
            return;
        }
        final String page = activity.getClass().getName();
        // The page is marked as sent before the content check, so if content is null here, that
        // class is not tried again later.
        if (!sentPages.add(page)) {
            return;
        }
        final View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Wait for the first layout so the view tree is complete.
        content.post(new Runnable() {
            @Override
            public void run() {
                collect(page, content);
            }
        });
    }

    private void collect(String page, View view) {
        // A clickable container is recorded and its children are still visited below.
        if (view.isClickable()) {
            ViewPath path = EventUtil.getViewPath(view);
            JSONObject json = EventUtil.viewToJson(view);
            // A view with no path is skipped, while a null JSON only leaves the value null.
            if (path != null) {
                VisualData data = new VisualData();
                data.setName(page);
                data.setType("view");
                data.setKey(EventUtil.filterViewPath(path.toString()));
                data.setValue(json == null ? null : json.toString());
                data.setTimestamp(System.currentTimeMillis());
                Logger.debug(TAG, "visual:" + page + "---" + path);
                VisualDataRepository.getInstance().saveVisualData(data);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so a parent's record comes before its
            // descendants'.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(page, group.getChildAt(i));
            }
        }
    }
}
