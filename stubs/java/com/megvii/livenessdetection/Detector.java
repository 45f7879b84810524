// Stand-in for the Megvii liveness detector (com.megvii.livenessdetection.Detector), a closed native
// library that no registry serves. Its licence check always refuses, so init reports failure and no
// detection runs. The frame bookkeeping (action timeout, frames kept for the result) is done here;
// recognising the actions themselves needs the vendor's model and never succeeds.
package com.megvii.livenessdetection;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Liveness detector: takes preview frames and tells its listener, per frame, how much time is left
 * for the current action, and whether the action passed or failed.
 */
public class Detector {

    /** Listener of the detection. */
    public interface a {
        /** The current action passed; returns the next action, or DONE. */
        DetectionType onDetectionSuccess(DetectionFrame frame);

        void onDetectionFailed(DetectionFailedType failedType);

        /** A frame was analysed; timeLeftMs is what remains for the current action. */
        void onFrameDetected(long timeLeftMs, DetectionFrame frame);
    }

    /** The actions the signer is asked for, and DONE after the last one. */
    public enum DetectionType {
        BLINK, MOUTH, POS_PITCH, POS_YAW, DONE
    }

    public enum DetectionFailedType {
        ACTIONBLEND, FACELOSTNOTCONTINUOUS, FACENOTCONTINUOUS, NOTVIDEO, TIMEOUT, TOOMANYFACELOST
    }

    /** Frames with a face kept for the result. */
    private static final int KEPT_FRAMES = 3;

    private final a_2 config;
    private final List<DetectionFrame> keptFrames = new ArrayList<>();
    private boolean licensed = false;
    private a listener;
    private DetectionType currentType;
    private long actionStart;

    public Detector(a_2 config) {
        this.config = config;
    }

    /**
     * Starts the detector with the licence file. The licence check of this stand-in always refuses:
     * the result is false and the detector stays off.
     */
    public boolean a(Context context, String licensePath, String extra) {
        licensed = false;
        return licensed;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Starts timing the given action. */
    public void a(DetectionType type) {
        currentType = type;
        actionStart = SystemClock.uptimeMillis();
    }

    /** Forgets the current action and the kept frames. */
    public void b() {
        currentType = null;
        keptFrames.clear();
    }

    /** Frames with a face, best first. */
    public List<DetectionFrame> c() {
        return new ArrayList<>(keptFrames);
    }

    /**
     * Takes one NV21 preview frame. Ignored while the detector is off or no action is running; an
     * action that ran out of time fails with TIMEOUT.
     */
    public void a(byte[] data, int width, int height, int rotation) {
        if (!licensed || listener == null || currentType == null || currentType == DetectionType.DONE) {
            return;
        }
        DetectionFrame frame = new DetectionFrame(data, width, height, rotation);
        if (frame.b() != null) {
            keptFrames.add(0, frame);
            if (keptFrames.size() > KEPT_FRAMES) {
                keptFrames.remove(keptFrames.size() - 1);
            }
        }
        long timeLeft = config.actionTimeoutMs - (SystemClock.uptimeMillis() - actionStart);
        if (timeLeft <= 0) {
            currentType = null;
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
            return;
        }
        listener.onFrameDetected(timeLeft, frame);
    }

    /** Releases the detector. */
    public void a() {
        licensed = false;
        listener = null;
        currentType = null;
        keptFrames.clear();
    }
}
