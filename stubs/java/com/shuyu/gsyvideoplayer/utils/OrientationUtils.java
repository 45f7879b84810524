// Stand-in for GSYVideoPlayer's screen-orientation helper (com.shuyu.gsyvideoplayer.utils, not served by any registry).
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Turns the activity between portrait and landscape for a player's full screen. While enabled and
 * in landscape, it follows the device sensor between the two landscape sides.
 */
public class OrientationUtils {

    private final Activity activity;

    private final OrientationEventListener orientationEventListener;

    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /** The player is the one whose full-screen button drives the turns. */
    public OrientationUtils(Activity activity, GSYVideoPlayer videoPlayer) {
        this.activity = activity;
        int requested = activity.getRequestedOrientation();
        if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            screenType = requested;
        }
        orientationEventListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                followSensor(rotation);
            }
        };
        orientationEventListener.enable();
    }

    private void followSensor(int rotation) {
        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN || isPortrait()) {
            return;
        }
        // The device's top points right at 270 degrees and left at 90 degrees.
        if (rotation > 240 && rotation < 300 && screenType != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setScreenType(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (rotation > 60 && rotation < 120 && screenType != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            setScreenType(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    private boolean isPortrait() {
        return screenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private void setScreenType(int type) {
        screenType = type;
        activity.setRequestedOrientation(type);
    }

    /**
     * The full-screen button: portrait turns to landscape, landscape back to portrait.
     */
    public void resolveByClick() {
        if (isPortrait()) {
            setScreenType(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setScreenType(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Back to portrait when the activity is in landscape.
     */
    public void backToProtVideo() {
        if (!isPortrait()) {
            setScreenType(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** The orientation last requested, an ActivityInfo.SCREEN_ORIENTATION_* value. */
    public int getScreenType() {
        return screenType;
    }

    /** Turns following the sensor on or off. */
    public void setEnable(boolean enable) {
        if (enable) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }
    }

    /** Stops listening to the sensor for good. */
    public void releaseListener() {
        orientationEventListener.disable();
    }
}
