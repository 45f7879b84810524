/*
 * Holds activities registered through addActivity in a static list, and finishActivity finishes
 * every one of them and then empties the list.
 */
package com.dallelix.insurance.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class ActivityManagerApplication extends Application {
    /**
     * Keeps each added activity until finishActivity clears the list.
     */
    private static List<Activity> activities = new LinkedList<Activity>();


    public static void addActivity(Activity act) {
        activities.add(act);
    }


    public static void finishActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }

        if (activities.size() != 0) {
            activities.clear();
        }
    }
}
