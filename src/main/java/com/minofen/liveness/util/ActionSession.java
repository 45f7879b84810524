package com.minofen.liveness.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.livenessdetection.Detector;
import com.minofen.liveness.model.LivenessBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The actions of one liveness check and their prompts. prepare() picks detectType different
 * actions in random order (one to four); showAction shows each in turn, alternating between the two
 * action views, with the seconds left below.
 */
public class ActionSession {
    private static final Detector.DetectionType[] ALL_ACTIONS = {
            Detector.DetectionType.BLINK, Detector.DetectionType.MOUTH,
            Detector.DetectionType.POS_PITCH, Detector.DetectionType.POS_YAW
    };

    private final Activity activity;
    private final RelativeLayout rootLayout;
    private final LivenessBean livenessBean;
    private TextView timeoutText;

    /** The actions in the order they are asked for. */
    public volatile List<Detector.DetectionType> actions;
    /** Index of the action shown, -1 before the first. */
    public int currentIndex = -1;
    /** The two views the action prompts alternate in. */
    public View[] actionViews;

    public ActionSession(Activity activity, RelativeLayout rootLayout, LivenessBean livenessBean) {
        this.activity = activity;
        this.rootLayout = rootLayout;
        this.livenessBean = livenessBean;
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /** Finds the action views and hides them until the first action. */
    public void setup() {
        actionViews = new View[]{
                rootLayout.findViewById(id("liveness_layout_action_first")),
                rootLayout.findViewById(id("liveness_layout_action_second"))
        };
        for (View view : actionViews) {
            view.setVisibility(View.INVISIBLE);
        }
        timeoutText = rootLayout.findViewById(id("liveness_layout_timeout"));
    }

    /** Picks the actions; runs off the UI thread. */
    public void prepare() {
        List<Detector.DetectionType> all = new ArrayList<>(Arrays.asList(ALL_ACTIONS));
        Collections.shuffle(all);
        int count = Math.max(1, Math.min(ALL_ACTIONS.length, livenessBean.detectType));
        actions = new ArrayList<>(all.subList(0, count));
    }

    /** Starts the actions over. */
    public void reset() {
        currentIndex = -1;
        timeoutText.setText("");
    }

    /** Shows the next action's prompt and the seconds it has. */
    public void showAction(Detector.DetectionType type, long seconds) {
        currentIndex++;
        View shown = actionViews[currentIndex % 2];
        View hidden = actionViews[(currentIndex + 1) % 2];
        ((TextView) shown).setText(actionText(type));
        if (currentIndex > 0) {
            hidden.startAnimation(AnimationUtils.loadAnimation(activity,
                    activity.getResources().getIdentifier("liveness_leftout", "anim", activity.getPackageName())));
            hidden.setVisibility(View.INVISIBLE);
            Animation in = AnimationUtils.loadAnimation(activity,
                    activity.getResources().getIdentifier("liveness_rightin", "anim", activity.getPackageName()));
            shown.startAnimation(in);
        }
        shown.setVisibility(View.VISIBLE);
        timeoutText.setText(String.valueOf(seconds));
    }

    private String actionText(Detector.DetectionType type) {
        switch (type) {
            case BLINK:
                return string("liveness_action_blink");
            case MOUTH:
                return string("liveness_action_mouth");
            case POS_PITCH:
                return string("liveness_action_pitch");
            case POS_YAW:
                return string("liveness_action_yaw");
            default:
                return "";
        }
    }

    /** Updates the seconds left for the action from the detector's remaining milliseconds. */
    public void onFaceNotPass(long timeLeftMs) {
        timeoutText.setText(String.valueOf((timeLeftMs + 999) / 1000));
    }

    /** Stops the prompt animations. */
    public void release() {
        if (actionViews != null) {
            for (View view : actionViews) {
                view.clearAnimation();
            }
        }
    }
}
