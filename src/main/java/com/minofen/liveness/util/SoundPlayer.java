package com.minofen.liveness.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector;

/**
 * Voice prompts of the liveness check, played from raw resources looked up by name. playAction
 * queues an action's prompt behind the one playing.
 */
public class SoundPlayer {
    private final Context context;
    private MediaPlayer player;
    private int queuedRes;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    /** The raw resource of an action's prompt; 0 for DONE or a missing sound. */
    public int getActionSoundRes(Detector.DetectionType type) {
        String name;
        switch (type) {
            case BLINK:
                name = "meglive_eye_blink";
                break;
            case MOUTH:
                name = "meglive_mouth_open";
                break;
            case POS_PITCH:
                name = "meglive_pitch_down";
                break;
            case POS_YAW:
                name = "meglive_yaw";
                break;
            default:
                return 0;
        }
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /** Plays the sound now, replacing the one playing; resource 0 is ignored. */
    public void play(int resId) {
        stop();
        if (resId == 0) {
            return;
        }
        player = MediaPlayer.create(context, resId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                int next = queuedRes;
                queuedRes = 0;
                if (next != 0) {
                    play(next);
                }
            }
        });
        player.start();
    }

    /** Plays the action's prompt after the sound playing now, or at once when none is. */
    public void playAction(Detector.DetectionType type) {
        int resId = getActionSoundRes(type);
        if (player != null && player.isPlaying()) {
            queuedRes = resId;
        } else {
            play(resId);
        }
    }

    /** Stops the sound playing and drops the queued one. */
    public void stop() {
        queuedRes = 0;
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    public void release() {
        stop();
    }
}
