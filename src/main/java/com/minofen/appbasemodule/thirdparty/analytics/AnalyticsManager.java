/*
 * Keeps one lazily created shared instance that holds a context, a Handler, two listener slots and
 * an enabled flag, and exposes the listeners through getters. The first context passed to
 * getInstance is the one that is kept.
 */
package com.minofen.appbasemodule.thirdparty.analytics;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class AnalyticsManager {
	
	private ReportListener reportListener;
    Handler handler;

    private Context context;
    private EventListener eventListener;
    private String timeKey = "time_key";
    static AnalyticsManager instance;

    String prefix = "";
    boolean enabled;

	com.minofen.appbasemodule.config.AppConfig config;

    private AnalyticsManager(Context context) {
    	// new Handler() binds to the looper of the thread that first calls getInstance, so that
    	// thread must already have a looper.
    	handler = new Handler();
        this.context = context;
        enabled = false;

        config = com.minofen.appbasemodule.config.AppConfig.DEFAULT;

    }

    public static AnalyticsManager getInstance(Context context) {
        // Later calls return the existing instance and ignore the context they pass.
        if(instance == null) instance = new AnalyticsManager(context);
        return instance;
    }


    

    public EventListener getEventListener() {
        return eventListener;
    }
	public ReportListener getReportListener() {
		return reportListener;
	}
    
	
    public interface EventListener {
        void onEvent(Context context, String id, String label, java.util.Map<String, String> values);
    }
	public interface ReportListener {
		void onReport(Context context, int logType, String time, String parentAction, String type, String event);
	}

    
}
