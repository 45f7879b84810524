/*
 * Turns face detection on for the given preview when run; the stored dialog reference is not used
 * here.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

class FaceDetectRunnable implements Runnable {
    final SignDialogImpl dialog;
    private final Preview preview;

    FaceDetectRunnable(SignDialogImpl signDialog, Preview p) {
        dialog = signDialog;
        preview = p;
    }

    public void run() {
        preview.setFaceDetection(true);
    }
}
