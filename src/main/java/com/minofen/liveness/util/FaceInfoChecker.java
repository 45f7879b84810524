package com.minofen.liveness.util;

import android.graphics.RectF;

import com.megvii.livenessdetection.DetectionFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the face of a preview frame before the actions start: it must be there, whole, near the
 * middle and of a usable size.
 */
public class FaceInfoChecker {
    public enum ErrorType {
        FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NOINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_NONINTEGRITY
    }

    /** Face width, as a share of the frame width, outside of which it is too small or too large. */
    private static final float MIN_FACE_WIDTH = 0.2f;
    private static final float MAX_FACE_WIDTH = 0.8f;

    private final float roiWidthRatio;
    private final float roiHeightRatio;

    /**
     * @param roiWidthRatio  width of the middle area, as a share of the frame, where the face centre must be
     * @param roiHeightRatio height of that area
     */
    public FaceInfoChecker(float roiWidthRatio, float roiHeightRatio) {
        this.roiWidthRatio = roiWidthRatio;
        this.roiHeightRatio = roiHeightRatio;
    }

    /** The problems of the frame's face, most important first; null when there are none. */
    public List<ErrorType> check(DetectionFrame frame) {
        List<ErrorType> errors = new ArrayList<>();
        RectF face = frame.b();
        if (face == null) {
            errors.add(ErrorType.FACE_NOT_FOUND);
            return errors;
        }
        if (face.left < 0 || face.top < 0 || face.right > 1 || face.bottom > 1) {
            errors.add(ErrorType.FACE_NONINTEGRITY);
        }
        if (Math.abs(face.centerX() - 0.5f) > roiWidthRatio / 2 || Math.abs(face.centerY() - 0.5f) > roiHeightRatio / 2) {
            errors.add(ErrorType.FACE_POS_DEVIATED);
        }
        if (face.width() < MIN_FACE_WIDTH) {
            errors.add(ErrorType.FACE_TOO_SMALL);
        } else if (face.width() > MAX_FACE_WIDTH) {
            errors.add(ErrorType.FACE_TOO_LARGE);
        }
        return errors.isEmpty() ? null : errors;
    }
}
